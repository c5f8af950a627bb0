/*
 * Marker listener with no callbacks, taken by setAdEventTrackListener.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

public interface IGameworksAdEventTrackListener
{
}
