package com.brinorix.highlight.business;

/**
 * Represents operations that requires a password validation by user
 *
 */
public class PasswordValidatedOperation
{
    private String password;
    
    /**
     * Starts with an empty password rather than null. getPassword returns non-null until
     * setPassword(null) is called.
     */
    public PasswordValidatedOperation()
    {
        this.setPassword("");
    }


    /**
     * @param password the password to set
     */
    public void setPassword(String password)
    {
        this.password = password;
    }


    /**
     * @return the password
     */
    public String getPassword()
    {
        return password;
    }

}
