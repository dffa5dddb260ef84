package cn.com.ralvilix.settings;

import cn.com.ralvilix.ads.AdItem;
import cn.com.ralvilix.ads.AdItemAdapter;
import cn.com.ralvilix.device.PairSerializer;
import cn.com.ralvilix.device.StockVersion;
import cn.com.ralvilix.device.StockVersionSerializer;
import cn.com.ralvilix.device.StringPair;
import cn.com.ralvilix.device.TipCache;
import cn.com.ralvilix.device.TipCacheSerializer;
import cn.com.ralvilix.device.TipInfo;
import cn.com.ralvilix.device.TipInfoSerializer;
import cn.com.ralvilix.data.indicator.IndicatorInfo;
import cn.com.ralvilix.data.indicator.IndicatorSerializer;
import cn.com.ralvilix.trade2.Position;
import cn.com.ralvilix.trade.order3.OrderRecord;
import cn.com.ralvilix.trade.order3.OrderRecordSerializer;
import cn.com.ralvilix.f.l.quotecache.PriceSettings;
import cn.com.ralvilix.f.l.quotecache.PriceSettingsSerializer;
import cn.com.ralvilix.f.l.quotecache.QuoteSettings;
import cn.com.ralvilix.f.l.quotecache.QuoteSettingsSerializer;
import cn.com.ralvilix.f.watchlist.HkStockCache;
import cn.com.ralvilix.f.watchlist.HkStockCacheSerializer;
import cn.com.ralvilix.f.watchlist.StockInfoSerializer;

import com.b.a.c_2;

/**
 * Supplies the configuration for the serializer pool built in LocalStorage's static block.
 * saveData and loadData both draw from that pool, so writing and reading use the same classes,
 * serializers and numbers.
 */
final class CacheConfigProvider implements com.b.a.c.a {
    @Override
    public final c_2 qC() {
        c_2 registry = new c_2();
        registry.a(StringPair.class, new PairSerializer(), 10);
        registry.a(AdItem.class, new AdItemAdapter(), 20);
        registry.a(TipCache.class, new TipCacheSerializer(), 21);
        registry.a(TipInfo.class, new TipInfoSerializer(), 22);
        registry.a(IndicatorInfo.class, new IndicatorSerializer(), 23);
        registry.a(PriceSettings.class, new PriceSettingsSerializer(), 24);
        registry.a(QuoteSettings.class, new QuoteSettingsSerializer(), 25);
        registry.a(OrderRecord.class, new OrderRecordSerializer(), 30);
        registry.a(HkStockCache.class, new HkStockCacheSerializer(), 40);
        registry.a(Position.class, new StockInfoSerializer(), 41);
        registry.a(StockVersion.class, new StockVersionSerializer(), 50);
        return registry;
    }
}
