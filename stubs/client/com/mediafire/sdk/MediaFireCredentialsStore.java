/*
 * Stand-in for the maker's server SDK (com.mediafire.sdk), written from the app's callers only.
 */
package com.mediafire.sdk;

/**
 * The user's stored credentials. getTypeStored() is 0 when none are stored, 2 for ekey credentials
 * (the only kind the client signs in with here).
 */
public interface MediaFireCredentialsStore {
    void clear();

    void setEmail(EmailCredentials credentials);

    void setEkey(EkeyCredentials credentials);

    void setFacebook(FacebookCredentials credentials);

    void setTwitter(TwitterCredentials credentials);

    int getTypeStored();

    EmailCredentials getEmailCredentials();

    EkeyCredentials getEkeyCredentials();

    FacebookCredentials getFacebookCredentials();

    TwitterCredentials getTwitterCredentials();

    class EkeyCredentials {
        private final String ekey;
        private final String password;

        public EkeyCredentials(String ekey, String password) {
            this.ekey = ekey;
            this.password = password;
        }

        public String getEkey() {
            return ekey;
        }

        public String getPassword() {
            return password;
        }
    }

    // The app stores only ekey credentials; the other kinds appear only as types.
    class EmailCredentials {
    }

    class FacebookCredentials {
    }

    class TwitterCredentials {
    }
}
