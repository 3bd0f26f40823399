/*
 * Stand-in for the outside leaderboard package com.scoreloop.client.android.core (served by no registry).
 * An amount of money (a challenge prize).
 */
package com.scoreloop.client.android.core.model;

import java.math.BigDecimal;

public class Money {

    private final BigDecimal amount;

    public Money(final BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}
