// Stand-in for the in-app billing library's purchase details (TransactionDetails-like): the product
// bought. Only tests make one, to deliver a purchase result themselves.
package com.b.a.a.a;

public class h {
    public final String productId;

    public h(String productId) {
        this.productId = productId;
    }
}
