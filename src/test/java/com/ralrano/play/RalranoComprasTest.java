/*
 * Tests of the purchases bridge against the billing stand-in: every outcome must reach the
 * listener as its event type and JSON.
 */
package com.ralrano.play;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.LojaDeTeste;
import com.android.billingclient.api.ProductDetails;
import com.ralrano.video.RalranoAbertura;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RalranoComprasTest {

    private RalranoAbertura atividade;
    /** Cada evento como "tipo dados". */
    private final List<String> eventos = new ArrayList<>();
    /**
     * Records each event as "tipo dados", so one string holds both the type and the JSON.
     */
    private final RalranoCompras.Resposta ouvinte = new RalranoCompras.Resposta() {
        @Override public void evento(String tipo, String dados) { eventos.add(tipo + " " + dados); }
    };

    @Before
    public void abrir() {
        // The client is static; each test starts as a fresh process would, before conectar.
        ReflectionHelpers.setStaticField(RalranoCompras.class, "cliente", null);
        // Empties the catalogue and purchases and turns the paying sheet off, then lists only
        // moedas at 4.99 BRL (4990000 micros).
        LojaDeTeste.limpar();
        BillingClient.catalogo.put("moedas", new ProductDetails("moedas", "R$ 4,99", 4990000, "BRL"));
        atividade = Robolectric.buildActivity(RalranoAbertura.class).create().get();
    }

    private void conectar() {
        RalranoCompras.conectar(atividade, ouvinte);
        // The connection's "pronto" event arrives only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void comprar(String produto) {
        RalranoCompras.comprar(atividade, produto, "conta-1");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws if no event has arrived.
     */
    private String ultimo() { return eventos.get(eventos.size() - 1); }

    @Test
    public void conectaPrecificaCompraSemPagarELista() throws Exception {
        conectar();
        assertEquals("pronto {}", ultimo());
        RalranoCompras.precos("moedas,espada");
        // The "precos " prefix is stripped before parsing; espada has no catalogue entry, so only
        // moedas appears.
        JSONObject precos = new JSONObject(ultimo().substring("precos ".length()));
        assertEquals("{\"moedas\":{\"texto\":\"R$ 4,99\",\"micros\":4990000,\"moeda\":\"BRL\"}}",
                precos.toString());
        comprar("moedas");
        // The sheet does not pay by default, so the purchase reports cancelou with an empty
        // object.
        assertEquals("cancelou {}", ultimo());
        RalranoCompras.pendentes();
        assertEquals("lista {\"total\":0}", ultimo());
    }

    @Test
    public void precosAntesDoProntoEIdsComEspacos() {
        RalranoCompras.conectar(atividade, ouvinte);
        RalranoCompras.precos("moedas");
        // precos before the connection finishes is answered at once with code -1 and "sem
        // conexao".
        assertEquals("erro {\"onde\":\"precos\",\"codigo\":-1,\"msg\":\"sem conexao\"}", ultimo());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("pronto {}", ultimo());
        // Ids are trimmed and empty ones dropped, so " , moedas ," asks for moedas only.
        RalranoCompras.precos(" , moedas ,");
        assertEquals("precos {\"moedas\":{\"texto\":\"R$ 4,99\",\"micros\":4990000,\"moeda\":\"BRL\"}}",
                ultimo());
    }

    @Test
    public void comprarSemPrecoCarregadoEErro() {
        conectar();
        RalranoCompras.precos("espada");
        // espada was never priced, so buying it reports "produto nao carregado: espada".
        comprar("espada");
        assertEquals("erro {\"onde\":\"comprar\",\"codigo\":-1,\"msg\":\"produto nao carregado: espada\"}",
                ultimo());
    }

    @Test
    public void produtoJaDaContaRepeteAsCompras() throws Exception {
        // The account owns moedas before it connects.
        LojaDeTeste.darCompra("moedas");
        conectar();
        RalranoCompras.precos("moedas");
        eventos.clear();
        comprar("moedas");
        // Buying a product the account already owns yields two events: that purchase as compra,
        // then lista with total 1.
        assertEquals(2, eventos.size());
        JSONObject compra = new JSONObject(eventos.get(0).substring("compra ".length()));
        assertEquals("[\"moedas\"]", compra.getJSONArray("produtos").toString());
        assertEquals("lista {\"total\":1}", eventos.get(1));
    }

    @Test
    public void folhaQuePagaDaCompra() throws Exception {
        LojaDeTeste.folhaPaga(true);
        conectar();
        RalranoCompras.precos("moedas");
        comprar("moedas");
        JSONObject compra = new JSONObject(ultimo().substring("compra ".length()));
        // With the paying sheet on, the compra JSON carries estado 1, quantidade 1 and the bought
        // product.
        assertEquals(1, compra.getInt("estado"));
        assertEquals(1, compra.getInt("quantidade"));
        assertEquals("[\"moedas\"]", compra.getJSONArray("produtos").toString());
    }
}
