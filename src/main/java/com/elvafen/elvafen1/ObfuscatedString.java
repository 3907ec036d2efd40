package com.elvafen.elvafen1;

public class ObfuscatedString {
    /**
     * Starts empty and only grows; nothing resets it, so reusing one instance keeps appending to
     * the earlier text.
     */
    private String value = "";

    public ObfuscatedString a() {
        // Each append builds a new String, since Java strings are immutable; the field is
        // reassigned while the returned object stays the same.
        value += "a";
        return this;
    }
    public ObfuscatedString b() {
        value += "b";
        return this;
    }
    public ObfuscatedString c() {
        value += "c";
        return this;
    }
    public ObfuscatedString d() {
        value += "d";
        return this;
    }
    public ObfuscatedString e() {
        value += "e";
        return this;
    }
    public ObfuscatedString f() {
        value += "f";
        return this;
    }
    public ObfuscatedString g() {
        value += "g";
        return this;
    }
    public ObfuscatedString h() {
        value += "h";
        return this;
    }
    public ObfuscatedString i() {
        value += "i";
        return this;
    }
    public ObfuscatedString j() {
        value += "j";
        return this;
    }
    public ObfuscatedString k() {
        value += "k";
        return this;
    }
    public ObfuscatedString l() {
        value += "l";
        return this;
    }
    public ObfuscatedString m() {
        value += "m";
        return this;
    }
    public ObfuscatedString n() {
        value += "n";
        return this;
    }
    public ObfuscatedString o() {
        value += "o";
        return this;
    }
    public ObfuscatedString p() {
        value += "p";
        return this;
    }
    public ObfuscatedString q() {
        value += "q";
        return this;
    }
    public ObfuscatedString r() {
        value += "r";
        return this;
    }
    public ObfuscatedString s() {
        value += "s";
        return this;
    }
    public ObfuscatedString t() {
        value += "t";
        return this;
    }
    public ObfuscatedString u() {
        value += "u";
        return this;
    }
    public ObfuscatedString v() {
        value += "v";
        return this;
    }
    public ObfuscatedString w() {
        value += "w";
        return this;
    }
    public ObfuscatedString x() {
        value += "x";
        return this;
    }
    public ObfuscatedString y() {
        value += "y";
        return this;
    }
    public ObfuscatedString z() {
        value += "z";
        return this;
    }

    /**
     * Digits are named by word because a Java method name cannot begin with a digit.
     */
    public ObfuscatedString zero() {
        value += "0";
        return this;
    }
    public ObfuscatedString one() {
        value += "1";
        return this;
    }
    public ObfuscatedString two() {
        value += "2";
        return this;
    }
    public ObfuscatedString three() {
        value += "3";
        return this;
    }
    public ObfuscatedString four() {
        value += "4";
        return this;
    }
    public ObfuscatedString five() {
        value += "5";
        return this;
    }
    public ObfuscatedString six() {
        value += "6";
        return this;
    }
    public ObfuscatedString seven() {
        value += "7";
        return this;
    }
    public ObfuscatedString eight() {
        value += "8";
        return this;
    }
    public ObfuscatedString nine() {
        value += "9";
        return this;
    }

    @Override
    public String toString() {
        // Returns the accumulated text without clearing it, so later calls continue from it.
        return value;
    }
}
