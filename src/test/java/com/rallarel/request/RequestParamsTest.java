/*
 * Checks that ApiUrl.buildUrl merges the parameter providers into one http query string and drops
 * empty values. It also checks that each parameter class's constructor throws
 * MissingParamException naming its required field, while fields it does not require may be absent.
 */
package com.rallarel.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.rallarel.info.MissingParamException;
import com.rallarel.info.ParamsProvider;
import com.rallarel.info.app.AppInfo;
import com.rallarel.info.app.AppInfoParams;
import com.rallarel.info.app.DistributionType;
import com.rallarel.info.container.ContainerParams;
import com.rallarel.info.device.DeviceInfo;
import com.rallarel.info.device.DeviceType;
import com.rallarel.info.device.ValidatedDeviceInfo;
import com.rallarel.info.geo.CoordinatesInfo;
import com.rallarel.info.geo.GeoInfo;
import com.rallarel.info.geo.GeoInfoMap;
import com.rallarel.info.geo.LocationSource;
import com.rallarel.utils.UrlHelper.ApiUrl;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RequestParamsTest {

    @Test
    public void buildUrlCarriesEachParamButLeavesEmptyValuesOut() throws Exception {
        // The city is "", so the built URL has no city parameter.
        GeoInfo geo = new GeoInfo(new CoordinatesInfo(1.5, 2.5, LocationSource.IP_ADDRESS_SOURCE), "NOR", "", "03", "+60");
        // The base is given without a scheme, and the URL that comes back uses http.
        Uri url = Uri.parse(ApiUrl.buildUrl("ads.example/request",
                Arrays.<ParamsProvider>asList(new ContainerParams("banner-home"), new GeoInfoMap(geo))));

        assertEquals("http", url.getScheme());
        assertEquals("banner-home", url.getQueryParameter("banner"));
        assertEquals("NOR", url.getQueryParameter("country"));
        assertEquals("1.5", url.getQueryParameter("lat"));
        // type and app are in the query though neither provider was given them, so buildUrl adds
        // them itself.
        assertEquals("2", url.getQueryParameter("type"));
        assertEquals("1", url.getQueryParameter("app"));
        assertEquals(null, url.getQueryParameter("city"));
    }

    private static void assertMissing(String param, Callable<?> build) throws Exception {
        try {
            build.call();
            fail("no MissingParamException for " + param);
        } catch (MissingParamException e) {
            // The message must be "Missed param: " followed by the field's name.
            assertEquals("Missed param: " + param, e.getMessage());
        }
    }

    @Test
    public void requiredParamsAreChecked() throws Exception {
        assertMissing("appName", () -> new AppInfoParams(new AppInfo("1.0", "", "com.app", DistributionType.FREE)));
        assertMissing("bundle", () -> new AppInfoParams(new AppInfo("1.0", "App", null, DistributionType.FREE)));
        // An empty ip string is enough to fail validation.
        assertMissing("ip", () -> new ValidatedDeviceInfo(new DeviceInfo("", DeviceType.PHONE, "make", "model",
                "Android", "15", "hw", 1080, 1920, 1, "en", "WIFI", null, "ifa", "mac", "ua")));
        assertMissing("country", () -> new GeoInfoMap(GeoInfo.EMPTY));
        assertMissing("adContainerId", () -> new ContainerParams(""));

        // a field the constructor does not require may be missing from the params
        assertEquals(null, new ValidatedDeviceInfo(new DeviceInfo("127.0.0.1", DeviceType.PHONE, "make", "model",
                "Android", "15", "hw", 1080, 1920, 1, "en", "WIFI", null, "ifa", "mac", "ua")).toParams().get("connectiontype"));
    }
}
