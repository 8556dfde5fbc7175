/*
 * Lists phone number types with the one-letter code PhoneNumber puts in its JSON type key, and
 * resolves a code back to its type.
 */
package com.brinorix.highlight.business;

public enum PhoneNumberType
{
    work("W"),
    fax("F"),
    mobile("M"),
    home("H");
    
    private String shortCode;
    private PhoneNumberType(String shortCode)
    {
        this.shortCode = shortCode;
    }

    public String shortCode()
    {
        return shortCode;
    }
    
    
    
    public static PhoneNumberType fromDbValue(String dbValue)
    {
        for(PhoneNumberType numberType : PhoneNumberType.values())
        {
            // A null or unknown code matches nothing, so the method returns null.
            if (numberType.shortCode.equals(dbValue))
                return numberType;
        }
        return null;
    }
    
}
