package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.api.workflow.RequestContext;

/**
 * Stand-in for Login with Amazon (the sign-in service is not rebuilt): an interactive
 * authorization; its answer goes to the listener of its RequestContext.
 */
public class AuthorizeRequest {
    public enum GrantType { ACCESS_TOKEN }

    final RequestContext context;

    private AuthorizeRequest(RequestContext context) {
        this.context = context;
    }

    public static class Builder {
        private final RequestContext context;

        public Builder(RequestContext context) {
            this.context = context;
        }

        /**
         * This stub ignores scopes, the user-data flag and the grant type, whereas the SDK's
         * builder puts them in the request.
         */
        public Builder addScopes(Scope... scopes) {
            return this;
        }

        public Builder shouldReturnUserData(boolean returnUserData) {
            return this;
        }

        public Builder forGrantType(GrantType grantType) {
            return this;
        }

        public AuthorizeRequest build() {
            return new AuthorizeRequest(context);
        }
    }
}
