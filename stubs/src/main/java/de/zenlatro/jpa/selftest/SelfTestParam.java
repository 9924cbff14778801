// Stand-in for the platform's self-test parameter (not the platform's code): an empty class.
package de.zenlatro.jpa.selftest;

public class SelfTestParam {
}
