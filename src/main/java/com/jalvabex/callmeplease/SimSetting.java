package com.jalvabex.callmeplease;

/**
 * The operator recognised on one SIM slot (1 or 2); kept as JSON by DialService.
 */
public class SimSetting
{
    public int simIndex;
    public int operatorId;
}
