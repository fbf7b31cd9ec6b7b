// Stand-in for the IronSource mediation SDK (not served on this machine's registries):
// a rewarded placement; the app only receives it in a callback and never reads it.
package com.ironsource.mediationsdk.model;

/**
 * Has no members in this stub, unlike the SDK's Placement, which carries the placement's reward
 * name and reward amount.
 */
public class Placement
{
}
