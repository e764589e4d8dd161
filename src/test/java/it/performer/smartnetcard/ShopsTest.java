/*
 * Robolectric tests of the day (tab 1) and night (tab 3) shop lists against the stub server. Each
 * list goes from categories, to sub-categories with a header and a "Shop d'elite" row, to shops,
 * and ends at a shop screen. That screen has a conditions page, a product pager and a contacts
 * page whose call, mail, web and map buttons start intents. The other tests cover server failures,
 * a pause during loading, an empty city, a shop with no star code and a short screen.
 * `holdRequests`, `replyWith` and `pointAt` from the harness control what the server answers.
 */
package it.performer.smartnetcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import it.performer.smartnetcard.Handlers.CittaRifHandler;

/** Day / night shops down to a shop's screen; its map button opens the map screen. */
public class ShopsTest extends ListHarness {

	@Test
	public void dayShopDetailsContactsAndMapScreen() throws Exception {
		ActivityTabBar tabs = tab(1);
		ListView categorie = list(tabs, android.R.id.tabcontent);
		assertEquals(Arrays.asList("Abbigliamento", "Ristoranti"), rows(categorie, R.id.name));
		// Position 1 is "Ristoranti". On the next list, position 0 is the header and position 1
		// the "Shop d'elite" row, which leads to the single starred shop.
		categorie.performItemClick(null, 1, 1);
		ListView sotto = list(tabs, android.R.id.tabcontent);
		// header, then "Shop d'elite" before the sub-categories sorted by name
		assertEquals(Arrays.asList("Ristoranti", "Shop d'elite", "Pizzerie", "Trattorie"), rows(sotto, R.id.name));
		sotto.performItemClick(null, 1, 1);
		ListView negozi = list(tabs, android.R.id.tabcontent);
		assertEquals(Arrays.asList("Pizzeria Da Gino"), rows(negozi, R.id.name));
		negozi.performItemClick(null, 0, 0);
		Intent shop = next(tabs);
		assertEquals(ActivityPuntoVendita.class.getName(), shop.getComponent().getClassName());
		// an intent with file descriptors is refused by the system
		assertFalse(shop.hasFileDescriptors());

		// left while its products are asked for: asked again on coming back
		holdRequests();
		ActivityController<ActivityPuntoVendita> screen = Robolectric.buildActivity(ActivityPuntoVendita.class, shop).setup();
		// The shop screen is paused and stopped while its request is held; after pointing back at
		// the real server, restarting it has to ask again and show the conditions.
		ActivityPuntoVendita pv = screen.pause().stop().get();
		pointAt(server.getPort());
		screen.restart().start().resume();
		assertEquals(Arrays.asList("Condizioni di Vantaggio:|Sconto del 10% con la card"), table(pv));
		// The shop photo loads on its own, so the test waits for a drawable.
		waitFor(() -> ((ImageView) pv.findViewById(R.id.photo)).getDrawable() != null);

		pv.findViewById(R.id.toggleBtnPage2).performClick();
		ViewPager pager = pv.findViewById(R.id.viewPagerProdotti);
		waitFor(() -> pager.getAdapter() != null);
		// The two products fill the pager and the page indicator is visible; the pager's child
		// order is not fixed, so the titles and prices are sorted before comparing.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, pv.findViewById(R.id.pagerIndicator).getVisibility());
		waitFor(() -> pager.getChildCount() == 2);
		List<String> pages = new ArrayList<>();
		for (int i = 0; i < 2; i++)
			pages.add(((TextView) pager.getChildAt(i).findViewById(R.id.txtViewTitleProd)).getText() + " "
					+ ((TextView) pager.getChildAt(i).findViewById(R.id.txtViewPrezzProd)).getText());
		Collections.sort(pages);
		// Prices use the euro sign and a comma decimal, e.g. "€ 8,00".
		assertEquals(Arrays.asList("Calzone Prezzo: \u20ac 8,00", "Pizza Margherita Prezzo: \u20ac 6,50"), pages);

		pv.findViewById(R.id.toggleBtnPage3).performClick();
		assertEquals("Indirizzo:|Via Po 12, 10123 Torino, TO\nTel: 011 555 0101\ninfo@dagino.example\nwww.dagino.example",
				table(pv).get(0));

		// The call button asks for confirmation first; only the positive button leads to the
		// ACTION_CALL intent, whose tel: URI keeps the number's spaces.
		pv.findViewById(R.id.imgBtnCall).performClick();
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		Intent call = next(pv);
		assertEquals(Intent.ACTION_CALL + " tel:011 555 0101", call.getAction() + " " + call.getData());
		pv.findViewById(R.id.imgBtnEmail).performClick();
		Intent mail = next(pv);
		assertEquals(Intent.ACTION_SENDTO + " mailto:info@dagino.example", mail.getAction() + " " + mail.getData());
		pv.findViewById(R.id.imgBtnWeb).performClick();
		// The web link goes through a chooser, so the VIEW intent for the site sits in the started
		// intent's EXTRA_INTENT.
		Intent web = next(pv).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW + " http://www.dagino.example", web.getAction() + " " + web.getData());

		pv.findViewById(R.id.imgBtnMap).performClick();
		// back from the map, the contacts are still shown
		screen.pause().stop().restart().start().resume();
		assertEquals("Indirizzo:|Via Po 12, 10123 Torino, TO\nTel: 011 555 0101\ninfo@dagino.example\nwww.dagino.example", table(pv).get(0));
		Intent map = next(pv);
		// The map screen gets the address as a plain string extra, and it must build a content
		// view from it.
		assertEquals("Via Po 12, 10123 Torino, TO", map.getStringExtra(ActivityMapAddress.MAP_ADDRESS));
		assertNotNull(start(ActivityMapAddress.class, map).findViewById(android.R.id.content));
	}

	@Test
	public void nightTabListsNightShopsWithShopElitesFirstAndAShopWithoutProducts() {
		ActivityTabBar tabs = tab(3);
		ListView categorie = list(tabs, android.R.id.tabcontent);
		assertEquals(Arrays.asList("Locali", "Ristoranti"), rows(categorie, R.id.name));
		categorie.performItemClick(null, 0, 0);
		ListView sotto = list(tabs, android.R.id.tabcontent);
		assertEquals(Arrays.asList("Locali", "Shop d'elite", "Cocktail bar", "Discoteche"), rows(sotto, R.id.name));
		// Position 3 on the night sub-list is "Discoteche" (after the header, "Shop d'elite" and
		// "Cocktail bar"), which holds only "Disco Lingotto".
		sotto.performItemClick(null, 3, 3);
		ListView negozi = list(tabs, android.R.id.tabcontent);
		assertEquals(Arrays.asList("Disco Lingotto"), rows(negozi, R.id.name));
		negozi.performItemClick(null, 0, 0);
		ActivityPuntoVendita pv = start(ActivityPuntoVendita.class, next(tabs));
		// its products' reply ("[]") is in before the toggle: an empty page, no spinner
		long end = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end);
		pv.findViewById(R.id.toggleBtnPage2).performClick();
		assertNotEquals(View.VISIBLE, pv.findViewById(R.id.progressBarProdottiPager).getVisibility());
		assertNull(((ViewPager) pv.findViewById(R.id.viewPagerProdotti)).getAdapter());
	}

	@Test
	@Config(qualifiers = "h160dp")
	public void subCategoriesScrollOnASmallScreen() {
		ActivityTabBar tabs = tab(1);
		list(tabs, android.R.id.tabcontent).performItemClick(null, 1, 1);
		ListView sotto = list(tabs, android.R.id.tabcontent);
		// the header and the star row scroll off, and their views are recycled
		for (int i = 0; i < 3; i++)
			sotto.scrollListBy(60);
		assertEquals(3, sotto.getLastVisiblePosition());
		assertEquals("Trattorie", ((TextView) sotto.getChildAt(sotto.getChildCount() - 1).findViewById(R.id.name)).getText());
	}

	@Test
	public void serverFailuresGiveAlerts() throws Exception {
		// The server property is saved, then restored before OK is pressed, so the retry that OK
		// starts reaches the normal server and loads its two categories.
		String url = System.getProperty("smartnetcard.server");
		replyWith("Servizio non disponibile");
		ActivityTabBar tabs = tab(1);
		AlertDialog d = alert();
		assertEquals("Attenzione|" + tabs.getString(R.string.ALERT_SERV_MESS_ERR_SERVER), text(d));
		System.setProperty("smartnetcard.server", url);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(2, list(tabs, android.R.id.tabcontent).getAdapter().getCount());

		// An answer with code 9 shows its description as the alert message; the negative button
		// closes the tab screen.
		replyWith("{\"snc_esito\":\"9\",\"snc_descrizione_esito\":\"Servizio sospeso\",\"snc_dati\":[]}");
		tabs = tab(3);
		waitFor(() -> alert() != d);
		assertEquals("Attenzione|Servizio sospeso", text(alert()));
		alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(tabs::isFinishing);
	}

	@Test
	public void shopsWithoutCategoryCodeShareTheirRow() throws Exception {
		// A single day shop whose category data carries no star code: its sub-list holds just the
		// header and "Artigiani", with no "Shop d'elite" row.
		replyWith("{\"snc_esito\":\"0\",\"snc_descrizione_esito\":\"\",\"snc_dati\":{\"1\":{\"_KP\":\"109\",\"PUNTOVENDITA_CATEGORIA\":\"Varie\","
				+ "\"PUNTOVENDITA_SOTTOCATEGORIA\":\"Artigiani\",\"PUNTOVENDITA_SOTTOCATEGORIA_CODICI\":\"71\",\"F_DAY\":\"1\",\"F_NIGHT\":\"0\"}}}");
		ActivityTabBar tabs = tab(1);
		ListView categorie = list(tabs, android.R.id.tabcontent);
		assertEquals(Arrays.asList("Varie"), rows(categorie, R.id.name));
		categorie.performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("Varie", "Artigiani"), rows(list(tabs, android.R.id.tabcontent), R.id.name));
	}

	@Test
	public void pauseCancelsTheLoadAndResumeLoadsAgain() throws Exception {
		HttpServer held = holdRequests();
		ActivityController<ActivityTabBar> c = Robolectric.buildActivity(ActivityTabBar.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityTabBar.class).putExtra("it.performer.yes.tab_bar.tab.current", 1)).setup();
		c.pause();
		// The held server is stopped after the pause. The 1.5 s wait gives the failed request time
		// to report, and no alert may appear because the pause cancelled that load.
		held.stop(0);
		long end = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end);
		// the cancelled load gives no server error
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		pointAt(server.getPort());
		c.resume();
		assertEquals(2, list(c.get(), android.R.id.tabcontent).getAdapter().getCount());
	}

	@Test
	public void cityWithoutShopsGivesNoDataAlert() {
		// Palermo has no shops: the no-data alert has that message as its title and an empty
		// message; its negative button closes the screen.
		CittaRifHandler.getInstance(RuntimeEnvironment.getApplication()).saveCitta("Palermo");
		ActivityTabBar tabs = tab(1);
		assertEquals(tabs.getString(R.string.ALERT_SERV_NO_DATA) + "|", text(alert()));
		alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(tabs::isFinishing);
	}
}
