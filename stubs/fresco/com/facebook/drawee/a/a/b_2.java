/* Stand-in for the image library: hands out controller builders. */
package com.facebook.drawee.a.a;

public class b_2 {
    public static d a() {
        return new d();
    }
}
