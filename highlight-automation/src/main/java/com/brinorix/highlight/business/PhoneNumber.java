/*
 * Holds one phone number and its type. JSON sees the type as a string key built from the type's
 * one-letter code, while Java callers use the enum through getTypeEnum and setTypeEnum. Equality,
 * hashing and ordering use phone and type only, never id.
 */
package com.brinorix.highlight.business;

import com.brinorix.util.StringHelper;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class PhoneNumber implements Comparable<PhoneNumber>
{

    private long id;
    private PhoneNumberType type;
    private String phone;

    public PhoneNumber()
    {
       // Starts with id -1, no type and an empty phone.
       this(-1, null, "");
    }
    
    public PhoneNumber(long id, PhoneNumberType type, String phone)
    {
       this.id = id;
       this.type = type;
       this.phone = phone;
    }
    
    
    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }


    @JsonIgnore
    public PhoneNumberType getTypeEnum()
    {
        return type;
    }
    
    @JsonIgnore
    public void setTypeEnum(PhoneNumberType type)
    {
        this.type = type;
    }

    public String getType()
    {
        // For example, mobile gives "highlight.server.client.phoneType.M".
        return type == null ? null : "highlight.server.client.phoneType." + type.shortCode();
    }
    
    public void setType(String type)
    {
        // Drops the 34-character prefix that getType adds and looks up the rest as a short code,
        // so the key above maps back to mobile. An unknown code gives null, and a string shorter
        // than 34 characters throws StringIndexOutOfBoundsException.
        this.type = type == null ? null : PhoneNumberType.fromDbValue(type.substring(34));
    }


    public String getPhone()
    {
        return phone;
    }


    public void setPhone(String phone)
    {
        this.phone = phone;
    }


    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((phone == null) ? 0 : phone.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object that)
    {
        return (that instanceof PhoneNumber) 
            && StringHelper.isEqual(((PhoneNumber)that).phone, this.phone)
            && StringHelper.isEqual(((PhoneNumber)that).type, this.type);
    }

    @Override
    public int compareTo(PhoneNumber that)
    {
        // Orders by phone text, then by type in declaration order (work, fax, mobile, home). A
        // null phone throws NullPointerException, and so does a null type when the phones match.
        int cmp = this.phone.compareTo(that.phone);
        if (cmp == 0) cmp = this.type.compareTo(that.type);
        return cmp;
    }

    
}
