/*
 * Builds the map for a "checkIntegration" request. The private constructor tags the header with
 * the action, and the factory fills the params and returns the built map, so callers never hold
 * the request object itself.
 */
package ru.pelraro.mrgservice.integration;

import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSRequest;

public class CheckIntegrationRequest extends MRGSRequest {
    private CheckIntegrationRequest() {
        super();
        header.put("action", "checkIntegration");
    }

    public static MRGSMap createRequest(
            String mytrackerAppId,
            boolean isUsingMrgsBank,
            boolean isUsingMrgsNotifications,
            String platform
    ) {
        CheckIntegrationRequest request = new CheckIntegrationRequest();
        // A null tracker id is sent as an empty string. The two booleans below are sent as 1 or 0,
        // not as true or false.
        request.params.put("mytracker_app_id", mytrackerAppId == null ? "" : mytrackerAppId);
        request.params.put("is_using_mrgs_bank", isUsingMrgsBank ? 1 : 0);
        request.params.put("is_using_mrgs_notifications", isUsingMrgsNotifications ? 1 : 0);
        request.params.put("platform", platform);
        return request.build();
    }
}
