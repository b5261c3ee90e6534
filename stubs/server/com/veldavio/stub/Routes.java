package com.veldavio.stub;

import static com.veldavio.stub.StubServer.data;
import static com.veldavio.stub.StubServer.route;

/**
 * Part of the stand-in backend (StubServer): the endpoints that the app calls, by host and path.
 */
class Routes {
    static void register() {
        route("GET", "api.sample.example/v1/home/openAd", request -> data.get("openAd"));
        MeRoutes.register();
        ArticleRoutes.register();
        VideohubRoutes.register();
        LoginRoutes.register();
        VideoRoutes.register();
        WalletRoutes.register();
        ForumRoutes.register();
    }
}
