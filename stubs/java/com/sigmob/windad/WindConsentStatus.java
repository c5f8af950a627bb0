// Stand-in for the Sigmob ad SDK (ad service): the user's GDPR consent state.
package com.sigmob.windad;

public enum WindConsentStatus
{
    UNKNOW
}
