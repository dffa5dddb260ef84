/*
 * Shows a titled page built from intent extras. A non-empty "TEXT" shows a text fragment given all
 * the extras; otherwise a "LINK" starting with "http" shows a web page, and if neither applies the
 * container stays empty. Links clicked in the text go to the browser through Navigator when
 * "BROWSER" is true, or onto the back stack as an in-app web page.
 */
package cn.com.ralvilix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import cn.com.ralvilix.fragment.LinkClickListener;
import cn.com.ralvilix.fragment.TitleTextLinkFragment;
import cn.com.ralvilix.fragment.WebPageFragment;
import cn.com.ralvilix.jl.R;

public class TitleTextLinkActivity extends BaseToolBarActivity implements LinkClickListener {
  private boolean openInBrowser;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.simple_activity);
    String title = getIntent().getStringExtra("TITLE");
    String text = getIntent().getStringExtra("TEXT");
    String link = getIntent().getStringExtra("LINK");
    // This is read on every creation, including recreation, so the choice still applies to a
    // restored fragment.
    openInBrowser = getIntent().getBooleanExtra("BROWSER", false);

    setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
    findViewById(R.id.backBtn).setOnClickListener(backClickListener);

    ((TextView)findViewById(R.id.title)).setText(title);

    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
    if (fragment == null) {
      if (text != null && text.length() != 0) {
        fragment = new TitleTextLinkFragment();
        fragment.setArguments(getIntent().getExtras());
      } else if (link != null && link.startsWith("http")) {
        fragment = WebPageFragment.newInstance(link);
      }
      if (fragment != null) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
      }
    }
  }

  @Override
  public final void onLinkClick(final String link) {
    if (openInBrowser) {
      Navigator.openUrl(this, link);
    } else {
      final Fragment fragment = WebPageFragment.newInstance(link);
      // The back stack entry lets back return to the text.
      getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }
  }
}
