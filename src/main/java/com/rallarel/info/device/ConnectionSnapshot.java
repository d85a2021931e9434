/*
 * Holds one connection reading, its type, carrier name and IP, in final fields.
 */
package com.rallarel.info.device;

final class ConnectionSnapshot {
    final ConnectionType type;
    final String carrier;
    final String ip;

    ConnectionSnapshot(ConnectionType type, String carrier, String ip) {
        this.type = type;
        this.carrier = carrier;
        this.ip = ip;
    }

}
