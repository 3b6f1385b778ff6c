package com.norvidor.honyar.net.data;

/**
 * Request headers of the push cloud for BLS1PushAesHttpAccessor (each field goes out as a header);
 * the push requests carry none.
 */
public class HeaderParam {
}
