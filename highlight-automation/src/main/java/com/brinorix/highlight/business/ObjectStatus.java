/*
 * Pairs each object status with a one-letter code and looks a status up from its code.
 */
package com.brinorix.highlight.business;

public enum ObjectStatus
{
    active("A"),
    inactive("I"),
    deleted("D");
    
    private String dbValue;
    
    private ObjectStatus(String dbValue) {
        this.dbValue = dbValue;
    }

    public String getDbValue() {
        return dbValue;
    }

    /**
     * Linear scan of the codes: "D" gives deleted, while null or an unknown code such as "X" gives
     * null.
     */
    public static ObjectStatus fromDbValue(String dbValue)
    {
        for(ObjectStatus objectStatus : ObjectStatus.values())
        {
            if (objectStatus.dbValue.equals(dbValue))
                return objectStatus;
        }
        return null;
    }
    
    
}
