/*
 * build wraps the header and params maps under SENDING_HEADER and SENDING_PARAMS without copying
 * them, so later changes to either show in the built map; MRGSTransferManager adds appId and
 * userId to that same header.
 */
package ru.pelraro.mrgservice;

/**
 * A request to the MRGS server: the header names its "action", the params carry its values.
 */
public class MRGSRequest {
    protected final MRGSMap header = new MRGSMap();
    protected final MRGSMap params = new MRGSMap();

    public MRGSMap build() {
        MRGSMap request = new MRGSMap();
        request.put("SENDING_HEADER", header);
        request.put("SENDING_PARAMS", params);
        return request;
    }
}
