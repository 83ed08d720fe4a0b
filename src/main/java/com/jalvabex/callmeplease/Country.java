/*
 * A fixed set of six countries, declared as enum constants.
 */
package com.jalvabex.callmeplease;

public enum Country
{
    Russia,
    Ukraine,
    Belarus,
    Moldova,
    Abkhazia,
    Kazakhstan
}
