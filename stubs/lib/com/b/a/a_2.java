// Stand-in for an unidentified obfuscated library type (com.b.a.a, not served by any registry): the app only declares an unused field of it, so it has no members.
package com.b.a;

public class a_2 {
}
