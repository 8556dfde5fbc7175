/*
 * Names three login modes: NoSet, Credential and SAML.
 */
package com.brinorix.highlight.common.user;

public enum LoginMode {
    NoSet, Credential, SAML
}
