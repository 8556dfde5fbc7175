/*
 * Lists password check flags, each a distinct power of two, so several combine in one int by
 * bitwise OR; containNumeric with containUpperCase gives 10.
 */
package com.brinorix.highlight.business;

public enum PasswordCheckFlag
{
    containCharacter(1),
    containNumeric(2),
    containLowerCase(4),
    containUpperCase(8),
    containSpecialCharacter(16);

    private final int flagValue;

    private PasswordCheckFlag(int flagValue)
    {
        this.flagValue = flagValue;
    }
    public int getFlagValue()
    {
        return flagValue;
    }



}
