// Stand-in for AerServ's virtual-currency reward, part of an ad SDK that is not rebuilt here.
package com.aerserv.sdk;

import java.math.BigDecimal;

public class AerServVirtualCurrency {
    public String getName() {
        return "";
    }

    public BigDecimal getAmount() {
        return BigDecimal.ZERO;
    }
}
