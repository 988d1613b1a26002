/*
 * Checks that OrderManagerActivity's tabs each list orders of one status, and that the accepted
 * tab loads a further page when scrolled to its end. Orders are created and moved between statuses
 * directly through the API with move. The tabs are then counted with rows, which selects a tab
 * before reading its RecyclerView. One test covers all of it, starting from the shop as seeded
 * plus the orders it adds.
 */
package com.ixvetor.dianguanjiaphone.order;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.AppTestSupport;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.OrderManagerActivity;
import com.ixvetor.dianguanjiaphone.fragment.AuditedOrderFragment;
import com.ixvetor.dianguanjiaphone.fragment.BaseFragment;
import com.ixvetor.dianguanjiaphone.fragment.OrderListFragment;
import com.ixvetor.dianguanjiaphone.fragment.OrderListFragment2;
import com.ixvetor.dianguanjiaphone.fragment.SoldOrderFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** OrderManagerActivity's five tabs on a fresh stand-in: each status in its tab, and the accepted tab's paging. */
@RunWith(RobolectricTestRunner.class)
public class OrderTabsTest {
    @Rule
    public final TestRule sentOverTls = AppTestSupport.sentOverTls();

    private String token;

    private String addOrder(String type) throws Exception {
        // A single line of 1 x 18. The counts below show that type "1" orders start pending and
        // type "2" orders start accepted.
        String products = "[{\"id\":\"9001\",\"name\":\"宫保鸡丁\",\"product_type\":\"1\",\"num\":\"1\",\"price\":\"18\",\"specification_id\":\"\"}]";
        return AppTestSupport.post("ixvetor.order.add", "access_token", token, "type", type, "products", products)
                .get("order_no").getAsString();
    }

    /**
     * Prefixes the token and the order number to the extra pairs; for example, four kv values make
     * an array of eight. Send-out jobs take the number under "body[order_no]", all others under
     * "order_no". A reply code other than "1" fails the test at that step.
     */
    private void move(String job, String no, String... kv) throws Exception {
        String[] all = new String[kv.length + 4];
        all[0] = "access_token";
        all[1] = token;
        all[2] = job.endsWith("send.out") ? "body[order_no]" : "order_no";
        all[3] = no;
        System.arraycopy(kv, 0, all, 4, kv.length);
        assertEquals("1", AppTestSupport.post(job, all).get("code").getAsString());
    }

    /** The tab's order rows (its list adds a footer row), once the tab is shown. */
    private static int rows(ViewPager pager, int tab, BaseFragment fragment) {
        // The tab is selected before its list is read. Each poll inside waitUntil selects it
        // again.
        pager.setCurrentItem(tab);
        RecyclerView list = fragment.getView().findViewById(R.id.rl_order);
        // One is subtracted for the list's footer row.
        return list.getAdapter().getItemCount() - 1;
    }

    @Test
    public void eachStatusIsListedInItsTabAndTheAcceptedTabPagesAfterItsLastOrder() throws Exception {
        token = AppTestSupport.loginSeededShop();
        String pending = addOrder("1");
        String delivering = addOrder("1");
        move("ixvetor.order.confirm", delivering);
        move("ixvetor.order.send.out", delivering, "body[express_type]", "0", "body[courier_name]", "张三");
        move("ixvetor.order.finish", addOrder("2"));
        move("ixvetor.order.cancel", addOrder("2"));
        String oldestAccepted = addOrder("2");
        for (int i = 0; i < 40; i++) addOrder("2"); // 41 accepted: one more than a page of 40

        OrderManagerActivity manager = Robolectric.buildActivity(OrderManagerActivity.class).setup().get();
        ViewPager pager = manager.findViewById(R.id.viewpager);
        // Tab 2 holds the one order sent out.
        AppTestSupport.waitUntil(() -> rows(pager, 2, OrderListFragment.getInstance()) == 1);
        // Tab 3 holds the one finished order plus two seeded ones, 3 in all.
        AppTestSupport.waitUntil(() -> rows(pager, 3, OrderListFragment2.getInstance()) == 3);   // and the seed's two done platform orders
        // Tab 4 holds the one cancelled order.
        AppTestSupport.waitUntil(() -> rows(pager, 4, SoldOrderFragment.getInstance()) == 1);
        // Tab 1 first shows a full page of 40 of its 42 accepted orders.
        AppTestSupport.waitUntil(() -> rows(pager, 1, AuditedOrderFragment.getInstance()) == 40);

        // scrolled to its end, the accepted tab loads the orders after the last one shown
        RecyclerView accepted = AuditedOrderFragment.getInstance().getView().findViewById(R.id.rl_order);
        accepted.smoothScrollToPosition(40);
        // 42 = oldestAccepted + 40 more + the seeded one.
        AppTestSupport.waitUntil(() -> rows(pager, 1, AuditedOrderFragment.getInstance()) == 42);   // and the seed's accepted one, the oldest
        // Position 40 is bound by hand because it need not be on screen. It must be
        // oldestAccepted, with the older seeded order last at 41.
        RecyclerView.ViewHolder last = accepted.getAdapter().createViewHolder(accepted, accepted.getAdapter().getItemViewType(40));
        accepted.getAdapter().bindViewHolder(last, 40);
        assertEquals(oldestAccepted, ((TextView) last.itemView.findViewById(R.id.tv_ordernum)).getText().toString());
    }
}
