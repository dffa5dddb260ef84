/*
 * Builds the Kryo instances that LocalStorage's pool lends to saveData and loadData. Each new
 * instance binds a fixed set of application classes to their serializers under fixed registration
 * ids, so every pooled instance reads and writes those classes the same way.
 */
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
import cn.com.ralvilix.indicator.IndicatorConfig;
import cn.com.ralvilix.indicator.IndicatorConfigSerializer;
import cn.com.ralvilix.trade2.Position;
import cn.com.ralvilix.trade.order3.OrderRecord;
import cn.com.ralvilix.trade.order3.OrderRecordSerializer;
import cn.com.ralvilix.f.l.quotecache.TradePreferences;
import cn.com.ralvilix.f.l.quotecache.TradePreferencesSerializer;
import cn.com.ralvilix.f.l.quotecache.TradeLockSettings;
import cn.com.ralvilix.f.l.quotecache.TradeLockSettingsSerializer;
import cn.com.ralvilix.f.watchlist.HkStockCache;
import cn.com.ralvilix.f.watchlist.HkStockCacheSerializer;
import cn.com.ralvilix.f.watchlist.StockInfoSerializer;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.pool.KryoFactory;

final class CacheConfigProvider implements KryoFactory {
    @Override
    public final Kryo create() {
        // A fresh Kryo is built on each call; the pool calls this only when it has no idle
        // instance to lend, so one instance is never used by two threads at once.
        Kryo registry = new Kryo();
        // Ids must differ between classes, since a registration under an id already in use
        // replaces the earlier one. Each class must keep the serializer it had when its data was
        // saved, or bytes already stored under LocalStorage keys can no longer be read back.
        registry.register(StringPair.class, new PairSerializer(), 10);
        registry.register(AdItem.class, new AdItemAdapter(), 20);
        registry.register(TipCache.class, new TipCacheSerializer(), 21);
        registry.register(TipInfo.class, new TipInfoSerializer(), 22);
        registry.register(IndicatorConfig.class, new IndicatorConfigSerializer(), 23);
        registry.register(TradePreferences.class, new TradePreferencesSerializer(), 24);
        registry.register(TradeLockSettings.class, new TradeLockSettingsSerializer(), 25);
        registry.register(OrderRecord.class, new OrderRecordSerializer(), 30);
        registry.register(HkStockCache.class, new HkStockCacheSerializer(), 40);
        // Position is written by StockInfoSerializer, under its own id.
        registry.register(Position.class, new StockInfoSerializer(), 41);
        registry.register(StockVersion.class, new StockVersionSerializer(), 50);
        return registry;
    }
}
