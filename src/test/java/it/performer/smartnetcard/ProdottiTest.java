/*
 * Tests the showcase tab: its categories from the loopback server, the products of a category, and
 * a product's own screen built from the intent the list sends. The second test answers every
 * request with one reply, to check a product without a category code.
 */
package it.performer.smartnetcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;

import java.util.Arrays;

/** Showcase categories, a category's products, a product's screen. */
public class ProdottiTest extends ListHarness {

	@Test
	public void showcaseCategoryToProduct() {
		// Tab 0 is the showcase.
		ActivityTabBar tabs = tab(0);
		ListView categorie = list(tabs, android.R.id.tabcontent);
		// Torino's showcase only: Calzone is not in it, the Milan guide is of another city
		assertEquals(Arrays.asList("Abbigliamento", "Ristoranti"), rows(categorie, R.id.name));
		// Position 1 is the second category, Ristoranti.
		categorie.performItemClick(null, 1, 1);
		ListView prodotti = list(tabs, android.R.id.tabcontent);
		assertEquals(Arrays.asList("Agnolotti al plin", "Pizza Margherita"), rows(prodotti, R.id.name));
		assertEquals(Arrays.asList("Prezzo: \u20ac 12,00", "Prezzo: \u20ac 6,50"), rows(prodotti, R.id.prezzo));
		prodotti.performItemClick(null, 1, 1);

		// The intent the product click started, used to build the product screen.
		Intent product = next(tabs);
		// an intent with file descriptors is refused by the system
		assertFalse(product.hasFileDescriptors());
		ActivityProdotto prodotto = start(ActivityProdotto.class, product);
		assertEquals(Arrays.asList("Pizza Margherita\nPrezzo: \u20ac 6,50|Pomodoro, mozzarella e basilico",
				"Pizzeria Da Gino|Via Po 12, 10123 Torino, TO"), table(prodotto));
		assertEquals("Pizza Margherita", prodotto.getActionBar().getTitle());
		// opened without a product: an empty screen
		assertEquals(0, start(ActivityProdotto.class, new Intent(prodotto, ActivityProdotto.class)).<ViewGroup>findViewById(R.id.tableLayout).getChildCount());
	}

	@Test
	public void productsWithoutCategoryCodeShareTheirRow() throws Exception {
		// replyWith repeats its last body, so the category request and the product request both
		// get this one product; its category name Varie still gives a row.
		replyWith("{\"snc_esito\":\"0\",\"snc_descrizione_esito\":\"\",\"snc_dati\":{\"1\":{\"_KP\":\"309\","
				+ "\"DENOMINAZIONE\":\"Borsa\",\"PREZZO\":\"20\",\"PUNTIVENDITA::PUNTOVENDITA_CATEGORIA\":\"Varie\"}}}");
		ActivityTabBar tabs = tab(0);
		ListView categorie = list(tabs, android.R.id.tabcontent);
		assertEquals(Arrays.asList("Varie"), rows(categorie, R.id.name));
		categorie.performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("Borsa"), rows(list(tabs, android.R.id.tabcontent), R.id.name));
	}
}
