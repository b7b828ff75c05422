/*
 * Supplies AWS Cognito credentials by fetching an identity id and token from
 * AmazonConfigurationProvider each time the SDK calls refresh. The base is built with null account
 * and pool ids in us-east-1, and each refresh first stores the device id in the logins map under
 * the provider name.
 */
package com.solrafen.snappii.network.amazon;

import com.amazonaws.auth.AWSAbstractCognitoIdentityProvider;
import com.amazonaws.regions.Regions;

import timber.log.Timber;

class SnappiiCognitoIdentityProvider extends AWSAbstractCognitoIdentityProvider {

    private final AmazonConfigurationProvider configurationProvider;

    SnappiiCognitoIdentityProvider(AmazonConfigurationProvider configurationProvider) {
        super(null, null, Regions.US_EAST_1);
        this.configurationProvider = configurationProvider;
    }

    public String getProviderName() {
        return "Snappii";
    }

    @Override
    public String refresh() {
        Timber.d("refresh()");
        String identityId = "";
        String token = "";
        loginsMap.put(getProviderName(), configurationProvider.getDeviceId());
        // If fetching fails, the empty id and token are still stored and passed to update, and
        // refresh returns an empty string.
        try {
            AmazonConfigurationProvider.Identity identity = configurationProvider.getIdentity();
            identityId = identity.identityId;
            token = identity.token;
            Timber.d("refresh() " + identityId);
        } catch (Exception e) {
            Timber.d(e, "on getAmazonToken");
        }
        setIdentityId(identityId);
        setToken(token);
        update(identityId, token);
        return token;
    }
}
