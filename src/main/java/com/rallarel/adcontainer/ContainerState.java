package com.rallarel.adcontainer;

/**
 * Represents possible states of container.
 */
enum ContainerState {

    /**
     * Constants are listed from creation to destruction.
     */
    NOT_CREATED,
    CREATED,
    STARTED,
    STOPPED,
    DESTROYED
}
