// Stand-in for the User Messaging Platform's ConsentRequestParameters (user-messaging-platform,
// served by no registry).
package com.google.android.ump;

public final class ConsentRequestParameters {

    /**
     * The flag is stored, but these stubs never act on it. The library applies it when requesting
     * consent information.
     */
    private final boolean tagForUnderAgeOfConsent;

    private ConsentRequestParameters(boolean tagForUnderAgeOfConsent) {
        this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
    }

    public static final class Builder {

        private boolean tagForUnderAgeOfConsent;

        public Builder setTagForUnderAgeOfConsent(boolean tag) {
            tagForUnderAgeOfConsent = tag;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(tagForUnderAgeOfConsent);
        }
    }
}
