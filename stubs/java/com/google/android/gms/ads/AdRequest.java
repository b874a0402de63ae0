/* Stand-in for the ad SDK's AdRequest (not served here): a request that only keeps its extras. */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private final Bundle extras;

    private AdRequest(Bundle extras) {
        this.extras = extras;
    }

    public static class Builder {
        private Bundle extras;

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            this.extras = extras;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(extras);
        }
    }
}
