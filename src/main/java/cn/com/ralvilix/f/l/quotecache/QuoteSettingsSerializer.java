package cn.com.ralvilix.f.l.quotecache;

import com.b.a.c_2;
import com.b.a.i;

public final class QuoteSettingsSerializer extends i {

	@Override
	public final Object a(final c_2 kryo, final com.b.a.b.a input, final Class type) {
		final QuoteSettings result = new QuoteSettings();
		// The tag is read only when input.AO() is false. Any tag other than "kryo" returns an
		// object holding only defaults.
		if (!input.AO()) {
			final String tag = input.readString();
			if (tag == null || !tag.equals("kryo")) {
				return result;
			}
		}
		// Read order must match the write order below field for field; changing one side alone
		// misreads stored data.
		if (!input.AO()) result.quoteVisible = input.readBoolean();
		if (!input.AO()) result.quoteFrozen = input.readBoolean();
		if (!input.AO()) result.refreshInterval = input.readString();
		if (!input.AO()) result.compactMode = input.readBoolean();
		if (!input.AO()) result.pageCode = input.readString();
		if (!input.AO()) result.autoScroll = input.readBoolean();
		
		return result;
	}

	@Override
	public final void a(final c_2 paramKryo, final com.b.a.b.b paramOutput, final Object paramObject) {
		final QuoteSettings obj = (QuoteSettings) paramObject;
		// The "kryo" tag goes first because the reader checks it before any field.
		paramOutput.writeString("kryo");
		paramOutput.writeBoolean(obj.quoteVisible);
		paramOutput.writeBoolean(obj.quoteFrozen);
		paramOutput.writeString(obj.refreshInterval);
		paramOutput.writeBoolean(obj.compactMode);
		paramOutput.writeString(obj.pageCode);
		paramOutput.writeBoolean(obj.autoScroll);
	}
}
