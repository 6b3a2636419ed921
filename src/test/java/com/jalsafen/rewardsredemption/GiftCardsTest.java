/*
 * Robolectric tests for the gift cards screen against a stub server: its price and A-Z tabs,
 * paging the price grid on scroll to the end, the details screen with its denominations and terms,
 * and row reuse. giftCards() signs in with 700 points and opens the screen. Fragments are found by
 * type among the pager's tabs, and rows are rendered through the adapter to read their texts.
 */
package com.jalsafen.rewardsredemption;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalsafen.rewardsredemption.fragments.GiftCardsAZFragment;
import com.jalsafen.rewardsredemption.fragments.GiftCardsFragment;
import com.jalsafen.rewardsredemption.utility.RewardsScrollView;
import com.obdavel.perktv.tab.AppTestRunner;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

import static com.jalsafen.rewardsredemption.RewardsSteps.*;
import static com.obdavel.perktv.tab.Session.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Gift cards: the price and A-Z tabs, paging, details with denominations, and the whoops dialog. */
@RunWith(AppTestRunner.class)
public class GiftCardsTest {

    /**
     * The rule from fresh() wraps every test in this class.
     */
    @Rule
    public final TestRule fresh = fresh();

    private BuyGiftCards giftCards() throws Exception {
        earn(signIn("cards@example.com"), 700, 0);
        pointsHub().findViewById(R.id.lnr_spendPoints_giftCards).performClick();
        return opened(BuyGiftCards.class);
    }

    private static View tab(Class<? extends Fragment> type, BuyGiftCards screen) {
        // Returns the root view of the first fragment of that type; fails if that tab has not been
        // created.
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return f.getView();
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Renders a row with a null convertView so no earlier row's texts leak in.
     */
    private static String title(GridView grid, int position) {
        return text(grid.getAdapter().getView(position, null, grid), R.id.tv_giftcard_title);
    }

    @Test
    public void cardsPageInThePriceAndAzTabsAndACardAboveTheBalanceOpensWhoops() throws Exception {
        BuyGiftCards screen = giftCards();
        // The tab strip's first child holds one view per tab, in pager order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals("PRICE", ((TextView) tabs.getChildAt(0)).getText().toString());
        View priceTab = tab(GiftCardsFragment.class, screen);
        final GridView price = (GridView) priceTab.findViewById(R.id.gv_giftcards);
        // The first page holds 20 cards.
        waitUntil("the first page", () -> price.getAdapter() != null && price.getAdapter().getCount() == 20);
        View first = price.getAdapter().getView(0, null, price);
        assertEquals("Cinema City", text(first, R.id.tv_giftcard_title));
        assertEquals("500+", text(first, R.id.tv_giftcard_prize));
        assertEquals("$5 | $10", text(first, R.id.tv_giftcard_denominations));

        // Scrolling to the end loads the next page, and the end of the list stops paging quietly.
        final RewardsScrollView scroll = (RewardsScrollView) priceTab.findViewById(R.id.sv_giftcards);
        // Scrolling far past the content clamps to the bottom and triggers the next load, which
        // adds 4 cards for 24.
        scroll.scrollTo(0, 100000);
        waitUntil("the second page", () -> price.getAdapter().getCount() == 24);
        // Scrolling up and down again asks for another page; at the list's end the loader hides,
        // the count stays 24 and no toast appears.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
        final View loader = priceTab.findViewById(R.id.lnr_gridLoader_giftcards);
        waitUntil("the end of the list", () -> loader.getVisibility() == View.GONE);
        assertEquals(24, price.getAdapter().getCount());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Tapping the second tab moves the pager to page 1.
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
        GridView az = (GridView) tab(GiftCardsAZFragment.class, screen).findViewById(R.id.gv_giftcards);
        assertEquals("A-Z", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("Beauty Box", title(az, 0));
        // Each adjacent pair must be in case-insensitive order.
        for (int i = 1; i < az.getAdapter().getCount(); i++)
            assertTrue(title(az, i - 1).compareToIgnoreCase(title(az, i)) <= 0);

        tapItem(az, 0);
        GiftCardDetails details = opened(GiftCardDetails.class);
        assertEquals("Beauty Box", text(details.getWindow().getDecorView(), R.id.tv_gcdetails_title));
        GridView denominations = (GridView) details.findViewById(R.id.gv_gcdetails);
        assertEquals(4, denominations.getAdapter().getCount());
        View ten = denominations.getAdapter().getView(1, null, denominations);
        assertEquals("$10", text(ten, R.id.tv_giftcard_deno_cost));
        // The $10 card costs 1020 points against a balance of 700, so the whoops text asks for
        // 1020 - 700 = 320 more.
        assertEquals("1020", text(ten, R.id.tv_giftcard_deno_price));
        ten.findViewById(R.id.ib_giftcard_deno_buyNow).performClick();
        Dialog whoops = latestDialog();
        assertTrue(whoops.isShowing());
        assertTrue(text(whoops.getWindow().getDecorView(), R.id.tv_whoops_morePoints).startsWith("You need 320 more "));
        press(whoops.findViewById(R.id.ib_whoops_close));
        assertTrue(!whoops.isShowing());
    }

    @Test
    public void learnMoreShowsTheBrandTerms() throws Exception {
        BuyGiftCards screen = giftCards();
        final GridView price = (GridView) tab(GiftCardsFragment.class, screen).findViewById(R.id.gv_giftcards);
        waitUntil("the first page", () -> price.getAdapter() != null);
        tapItem(price, 0);
        GiftCardDetails details = opened(GiftCardDetails.class);
        View terms = details.findViewById(R.id.tv_gcdetails_tc_details);
        // Terms stay hidden until Learn more is tapped.
        assertEquals(View.GONE, terms.getVisibility());
        details.findViewById(R.id.tv_gcdetails_learn).performClick();
        assertEquals(View.VISIBLE, terms.getVisibility());
        assertTrue(text(details.getWindow().getDecorView(), R.id.tv_gcdetails_tc_details).startsWith("Gift card terms for Cinema City"));
    }

    @Test
    public void theDetailsStayWhereTheUserScrolledWhenLearnMoreOpensTheTerms() throws Exception {
        BuyGiftCards screen = giftCards();
        final GridView price = (GridView) tab(GiftCardsFragment.class, screen).findViewById(R.id.gv_giftcards);
        waitUntil("the first page", () -> price.getAdapter() != null);
        tapItem(price, 0);
        GiftCardDetails details = opened(GiftCardDetails.class);
        // settle lets the details lay out before scrolling; the 40px position must survive the
        // terms expanding.
        settle();
        ScrollView page = (ScrollView) details.findViewById(R.id.sv_gcDetails);
        page.scrollTo(0, 40);
        details.findViewById(R.id.tv_gcdetails_learn).performClick();
        settle();
        assertEquals(40, page.getScrollY());
    }

    @Test
    public void aRowReusedForACardWithoutDenominationsOrImageKeepsNothingOfTheOldCard() throws Exception {
        // Replaces the stub's cards with one card having a single denomination and one with none,
        // both without an image file name.
        ReplacementServer.data().getJSONObject("rewards").put("gift_cards", new JSONArray("[{uuid:gc1,title:Full,image_filename:'',description:'',terms:'',"
                + "children:[{uuid:gc1-5,reward_value:'$5',reward_price:'500',wallet_price:'500'}]},{uuid:gc2,title:Empty,image_filename:'',description:'',terms:'',children:[]}]"));
        final GridView price = (GridView) tab(GiftCardsFragment.class, giftCards()).findViewById(R.id.gv_giftcards);
        waitUntil("the cards", () -> price.getAdapter() != null);
        View row = price.getAdapter().getView(0, null, price);
        ((ImageView) row.findViewById(R.id.iv_giftcard_row)).setImageResource(R.drawable.perk_star);
        // Reuses the first card's row as the convertView for the empty card; its prize and
        // denomination texts must both come out empty and its image null.
        price.getAdapter().getView(1, row, price);
        assertEquals("Empty", text(row, R.id.tv_giftcard_title));
        assertEquals("", text(row, R.id.tv_giftcard_prize) + text(row, R.id.tv_giftcard_denominations));
        assertNull(((ImageView) row.findViewById(R.id.iv_giftcard_row)).getDrawable());
    }
}
