package cn.com.ralvilix.hq;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cn.com.ralvilix.testing.TestServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScratchShotsD {
    static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        TestServer.waitFor(() -> System.currentTimeMillis() > end);
    }

    static void save(Activity activity, String name) {
        try {
            View root = activity.getWindow().getDecorView();
            int w = activity.getResources().getDisplayMetrics().widthPixels;
            int h = activity.getResources().getDisplayMetrics().heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File("/tmp/dshots", name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            System.out.println("SHOT FAIL " + name + " " + e);
        }
    }

    static StockItem stock(String code, int ex, String name, int type) {
        StockItem s = new StockItem(code, ex);
        s.name = name;
        s.typeId = type;
        return s;
    }

    static void shot(String name, Class<? extends Activity> c, Intent i) {
        try {
            Activity a = Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
            idle(2500);
            save(a, name);
        } catch (Throwable t) {
            System.out.println("SHOT FAIL " + name + " " + t);
            t.printStackTrace(System.out);
        }
    }

    static Intent detail(StockItem s) {
        ArrayList<StockItem> l = new ArrayList<>();
        l.add(s);
        return new Intent().putExtra("position", 0).putParcelableArrayListExtra("list", l);
    }

    @Test
    public void shots() {
        TestServer.start();
        String only = System.getProperty("shots", "");
        if (only.contains("hk")) {
            final cn.com.ralvilix.quote.QueryResponseHandler.ResultBlock[][] blocks = new cn.com.ralvilix.quote.QueryResponseHandler.ResultBlock[1][];
            cn.com.ralvilix.quote.QueryResponseHandler loader = new cn.com.ralvilix.quote.QueryResponseHandler(cn.com.ralvilix.quote.Market.HONGKONG, data -> blocks[0] = data);
            loader.requestTag = "QueryMain" + loader.gate.nextSequence();
            loader.queryParams = "tc_mfuncno=1100&tc_sfuncno=7&yh_kind=" + loader.session.code;
            loader.sendRequest();
            TestServer.waitFor(() -> blocks[0] != null);
            for (cn.com.ralvilix.quote.QueryResponseHandler.ResultBlock b : blocks[0])
                System.out.println("BLOCK " + b.item.name + " " + b.item.targetType + " " + (b.rows == null ? null : b.rows.size()));
            return;
        }
        if (only.isEmpty() || only.contains("main")) {
            cn.com.ralvilix.indicator.StartMenu.setCurrent(cn.com.ralvilix.indicator.StartMenu.MENU_HQ);
            Activity main = Robolectric.buildActivity(cn.com.ralvilix.MainActivity.class).setup().get();
            idle(2500);
            save(main, "hq0");
            android.support.v4.view.ViewPager vp = findPager(main.getWindow().getDecorView());
            for (int p = 1; p < 4 && vp != null; p++) {
                vp.setCurrentItem(p);
                idle(2500);
                save(main, "hq" + p);
                idle(1500);
                save(main, "hq" + p);
                dump(main.getWindow().getDecorView(), "");
            }
        }
        if (only.isEmpty() || only.contains("detail")) {
            shot("detail-stock", StockDetailActivity.class, detail(stock("600519", 2, "贵州茅台", 100)));
            shot("detail-index", StockDetailActivity.class, detail(stock("000001", 2, "上证指数", 2)));
            shot("detail-lof", StockDetailActivity.class, detail(stock("161725", 1, "招商中证白酒", 1021)));
            shot("detail-future", StockDetailActivity.class, detail(stock("IF2612", 4, "沪深300股指期货2612", 8)));
        }
        if (only.isEmpty() || only.contains("commn")) {
            StockItem pf = stock("600000", 2, "浦发银行", 100);
            shot("news", StockDetailCommnActivity.class, new Intent().putExtra("type", cn.com.ralvilix.hq.detail.InfoType.NEWS).putExtra("stock", pf));
            shot("ticks", StockDetailCommnActivity.class, new Intent().putExtra("type", cn.com.ralvilix.hq.detail.InfoType.TRANSACTION_DETAIL).putExtra("stock", pf).putExtra("zrsp", 7.05f).putExtra("lotsize", 100).putExtra("precision", 2));
            shot("cwzb", StockDetailCommnActivity.class, new Intent().putExtra("type", cn.com.ralvilix.hq.detail.InfoType.CWZB).putExtra("cmd", "zycwzb").putExtra("title", "主要指标").putExtra("stock", stock("600519", 2, "贵州茅台", 100)));
            shot("nav", StockDetailCommnActivity.class, new Intent().putExtra("type", cn.com.ralvilix.hq.detail.InfoType.NAV_HISTORY).putExtra("stock", stock("161725", 1, "招商中证白酒", 1021)));
            shot("yield", StockDetailCommnActivity.class, new Intent().putExtra("type", cn.com.ralvilix.hq.detail.InfoType.HISTORY_YIELD).putExtra("stock", stock("003003", 1, "华夏现金增利", 1024)));
            ArrayList<cn.com.ralvilix.f.f.cache.NewsItem> items = new ArrayList<>();
            cn.com.ralvilix.f.f.cache.NewsItem item = new cn.com.ralvilix.f.f.cache.NewsItem();
            item.code = "9002";
            item.title = "浦发银行获批发行金融债";
            items.add(item);
            shot("article", StockDetailListActivity.class, new Intent().putExtra("type", cn.com.ralvilix.hq.detail.InfoType.NEWS).putExtra("list", items).putExtra("position", 0));
            try {
                Activity a = Robolectric.buildActivity(StockDetailActivity.class, detail(stock("600519", 2, "贵州茅台", 100)).setClass(RuntimeEnvironment.getApplication(), StockDetailActivity.class)).setup().get();
                idle(2500);
                android.widget.ScrollView sv = a.findViewById(cn.com.ralvilix.hq.R.id.scrollView);
                for (int k = 1; k <= 4; k++) {
                    sv.scrollTo(0, k * 1000);
                    idle(800);
                    save(a, "detail-scroll" + k);
                }
            } catch (Throwable t) {
                t.printStackTrace(System.out);
            }
        }
        if (only.isEmpty() || only.contains("lists")) {
            shot("sort", SortListActivity.class, new Intent().putExtra("rankType", MarketCategory.HS_A_SHARES));
            shot("section", SectionActivity.class, new Intent());
            StockItem bk = stock("BK0475", 99, "银行", 0);
            shot("sectionstock", SectionStockActivity.class, new Intent().putExtra("sectionItem", bk));
            shot("hksc", HkscMarketLimitActivity.class, new Intent());
            shot("search", StockSearchActivity.class, new Intent());
            shot("relation", StockDetailCommnActivity.class, new Intent().putExtra("type", cn.com.ralvilix.hq.detail.InfoType.STOCK_RELATION).putExtra("stock", stock("600000", 2, "浦发银行", 100)));
            shot("diag", StockDiagnoseActivity.class, new Intent().putExtra("stockItem", stock("600519", 2, "贵州茅台", 100)));
            shot("kline", KLineSettingActivity.class, new Intent().putExtra("type", "kline"));
            shot("ktec", KLineSettingActivity.class, new Intent().putExtra("type", "ktec"));
            shot("zxgedit", ZxgEditActivity.class, new Intent());
            shot("zxgzx", ZxgZxActivity.class, new Intent().putExtra("zxtype", cn.com.ralvilix.hq.detail.InfoType.NEWS));
        }
    }

    static void dump(View v, String ind) {
        if (v instanceof android.widget.TextView)
            System.out.println("DUMP" + ind + v.getClass().getSimpleName() + " '" + ((android.widget.TextView) v).getText() + "' w=" + v.getWidth() + " vis=" + v.isShown() + " color=" + Integer.toHexString(((android.widget.TextView) v).getCurrentTextColor()));
        if (v instanceof android.support.v7.widget.RecyclerView)
            System.out.println("DUMP" + ind + "RV items=" + (((android.support.v7.widget.RecyclerView) v).getAdapter() == null ? -1 : ((android.support.v7.widget.RecyclerView) v).getAdapter().getItemCount()) + " children=" + ((android.view.ViewGroup) v).getChildCount() + " h=" + v.getHeight() + " tag=" + v.getTag());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                dump(((android.view.ViewGroup) v).getChildAt(i), ind + " ");
    }

    static android.support.v4.view.ViewPager findPager(View v) {
        if (v instanceof android.support.v4.view.ViewPager)
            return (android.support.v4.view.ViewPager) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.support.v4.view.ViewPager p = findPager(((android.view.ViewGroup) v).getChildAt(i));
                if (p != null)
                    return p;
            }
        return null;
    }
}
