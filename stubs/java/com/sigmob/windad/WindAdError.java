// Stand-in for the Sigmob ad SDK (ad service): why a load or play failed.
package com.sigmob.windad;

public enum WindAdError
{
    NOT_STARTED,
    NO_FILL,
    NOT_READY
}
