package com.jalvabex.callmeplease;

/**
 * A mobile operator and its "call me back" request: CodeTemplate takes the number that
 * Common.getValidNumber gives, as in "*144*%s#".
 */
public class Operator
{
    public int Id;
    public String Name;
    public Country Country;
    public String CodeTemplate;
    public Operator(int id, String name, Country country, String codeTemplate)
    {
        Id = id;
        Name = name;
        Country = country;
        CodeTemplate = codeTemplate;
    }
}
