/*
 * Wraps the Play Billing client behind static methods that report every outcome to one listener as
 * a text type plus a JSON string. conectar must run first: it stores the listener and builds the
 * shared client, whose purchase updates go to aoComprar. precos then queries one-time products and
 * caches their ProductDetails in produtos, which comprar needs before it can launch the purchase
 * sheet. Purchase results arrive later in aoComprar, and pendentes replays owned or pending
 * purchases, including after an already-owned response. Failures become an "erro" event with the
 * place, a response code and a message instead of an exception.
 */
package com.ralrano.play;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ponte para o Google Play Billing: guarda o cliente, a ouvinte e os
 * ProductDetails consultados. Todo evento sai como um tipo textual e
 * dados em JSON; falha nao derruba, vira o tipo "erro".
 */
public final class RalranoCompras {

    /** Recebe cada evento: o tipo e os dados em JSON. */
    public interface Resposta { void evento(String tipo, String dados); }

    /**
     * Only static state and methods are used; no instance is ever created.
     */
    private RalranoCompras() {}

    /**
     * Shared client, rebuilt by conectar whenever it is missing or not ready; precos, comprar and
     * pendentes all check isReady before using it.
     */
    private static BillingClient cliente;
    /**
     * Overwritten on every conectar call, so only the most recent listener receives events.
     */
    private static Resposta ouvinte;
    /**
     * Keyed by product id, filled by precos and read by comprar; a repeated query overwrites
     * entries, and nothing is ever removed.
     */
    private static final Map<String, ProductDetails> produtos = new HashMap<>();

    /**
     * The same listener is attached to every client built by conectar, so all purchase results
     * from the sheet land here, not in comprar.
     */
    private static final PurchasesUpdatedListener aoComprar = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult resultado, List<Purchase> compras) {
            int codigo = resultado.getResponseCode();
            // An OK code with a null list matches none of the following branches and ends in the
            // final else, sent as "erro" carrying code OK.
            if (codigo == BillingClient.BillingResponseCode.OK && compras != null) {
                for (Purchase compra : compras) {
                    // Any state other than PURCHASED is reported as "pendente".
                    String tipo = compra.getPurchaseState()
                            == Purchase.PurchaseState.PURCHASED ? "compra" : "pendente";
                    avisar(tipo, daCompra(compra));
                }
            } else if (codigo == BillingClient.BillingResponseCode.USER_CANCELED) {
                avisar("cancelou", "{}");
            } else if (codigo == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // A conta ja era dona do produto: consulta as compras
                // existentes, em vez de tratar como falha.
                pendentes();
            } else {
                avisar("erro", erro("comprar", resultado));
            }
        }
    };

    /** Entrega o evento a ouvinte; falha silenciosa. */
    private static void avisar(String tipo, String dados) {
        try {
            // Reads the field once, so the null check and the call use the same listener even if
            // conectar replaces it meanwhile.
            Resposta destino = ouvinte;
            // Null data becomes "{}", so the listener always gets an object text; anything the
            // listener throws is swallowed and never reaches the billing callbacks.
            if (destino != null) destino.evento(tipo, dados == null ? "{}" : dados);
        } catch (Throwable ignorada) {}
    }

    /** Monta o JSON de erro num formato fixo, codigo e mensagem do Play. */
    private static String erro(String onde, BillingResult resultado) {
        // A null result gives code -99 and an empty message, e.g. erro("x", null) yields
        // {"onde":"x","codigo":-99,"msg":""}.
        int codigo = resultado != null ? resultado.getResponseCode() : -99;
        String msg = resultado != null ? resultado.getDebugMessage() : "";
        // Only the message passes through JSONObject.quote; onde is inserted as is, and every
        // caller passes a fixed plain word.
        return "{\"onde\":\"" + onde + "\",\"codigo\":" + codigo
                + ",\"msg\":" + JSONObject.quote(msg) + "}";
    }

    /** Compra para JSON: token, pedido, estado, produtos e quantidade. */
    private static String daCompra(Purchase compra) {
        // Any failure while building, such as a null product list, returns "{}" so the event is
        // still delivered.
        try {
            JSONObject json = new JSONObject();
            json.put("token", compra.getPurchaseToken());
            // A missing order id becomes an empty string, so the key is always present.
            json.put("pedido", compra.getOrderId() == null ? "" : compra.getOrderId());
            // This is the library's numeric state, not the "compra" or "pendente" word used as the
            // event type.
            json.put("estado", compra.getPurchaseState());
            JSONArray ids = new JSONArray();
            for (String produto : compra.getProducts()) ids.put(produto);
            json.put("produtos", ids);
            json.put("quantidade", compra.getQuantity());
            return json.toString();
        } catch (Throwable e) {
            return "{}";
        }
    }

    /** Guarda a ouvinte e abre a conexao com o Play; se ja conectado, so avisa "pronto". */
    public static void conectar(final Activity atividade, final Resposta novaOuvinte) {
        // The listener is replaced even when already connected, so a second call redirects events
        // and answers "pronto" at once without reconnecting.
        ouvinte = novaOuvinte;
        if (cliente != null && cliente.isReady()) {
            avisar("pronto", "{}");
            return;
        }
        // Pending one-time purchases are enabled, which is why aoComprar and pendentes can see
        // states other than PURCHASED.
        cliente = BillingClient.newBuilder(atividade.getApplicationContext())
                .setListener(aoComprar)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts().build())
                .enableAutoServiceReconnection()
                .build();
        // Setup finishes asynchronously; callers should wait for "pronto" before calling precos or
        // comprar, since both check isReady.
        cliente.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult resultado) {
                if (resultado.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    avisar("pronto", "{}");
                } else {
                    avisar("erro", erro("conectar", resultado));
                }
            }
            // A disconnection produces no event.
            @Override
            public void onBillingServiceDisconnected() {}
        });
    }

    /** Consulta os precos locais dos identificadores, separados por virgula,
     *  entrega o mapa JSON de id para {texto, micros, moeda}. */
    public static void precos(String ids) {
        // Without a ready client the query is never sent and the error uses local code -1.
        if (cliente == null || !cliente.isReady()) {
            avisar("erro", "{\"onde\":\"precos\",\"codigo\":-1,\"msg\":\"sem conexao\"}");
            return;
        }
        List<QueryProductDetailsParams.Product> lista = new ArrayList<>();
        // Ids are trimmed and blanks dropped, e.g. " a, ,b" queries "a" and "b", all as one-time
        // in-app products.
        for (String id : ids.split(",")) {
            String atual = id.trim();
            if (!atual.isEmpty()) {
                lista.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(atual)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
            }
        }
        cliente.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(lista).build(),
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult resultado,
                            QueryProductDetailsResult consulta) {
                        if (resultado.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            avisar("erro", erro("precos", resultado));
                            return;
                        }
                        try {
                            JSONObject lista = new JSONObject();
                            // Guarda o ProductDetails para o launchBillingFlow da compra.
                            for (ProductDetails detalhe : consulta.getProductDetailsList()) {
                                produtos.put(detalhe.getProductId(), detalhe);
                                ProductDetails.OneTimePurchaseOfferDetails oferta =
                                        detalhe.getOneTimePurchaseOfferDetails();
                                if (oferta == null) continue;
                                JSONObject item = new JSONObject();
                                item.put("texto", oferta.getFormattedPrice());
                                // Price times one million, e.g. 4.99 arrives as 4990000.
                                item.put("micros", oferta.getPriceAmountMicros());
                                item.put("moeda", oferta.getPriceCurrencyCode());
                                // Ids the Play does not return are simply absent from the map, not
                                // reported as errors.
                                lista.put(detalhe.getProductId(), item);
                            }
                            avisar("precos", lista.toString());
                        } catch (Throwable e) {
                            // JSON or library failures use local code -2 with the exception text
                            // quoted as the message.
                            avisar("erro", "{\"onde\":\"precos\",\"codigo\":-2,\"msg\":"
                                    + JSONObject.quote(String.valueOf(e)) + "}");
                        }
                    }
                });
    }

    /** Abre a folha de compra do Google para o identificador informado,
     *  ja carregado por precos. */
    public static void comprar(final Activity atividade, final String productId,
            final String contaId) {
        // launchBillingFlow is called from the activity's UI thread, so the cache lookup and
        // checks run there as well.
        atividade.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProductDetails detalhe = produtos.get(productId);
                // A product that precos never returned, or a missing or unready client, is
                // reported with local code -1 naming the id.
                if (cliente == null || !cliente.isReady() || detalhe == null) {
                    avisar("erro", "{\"onde\":\"comprar\",\"codigo\":-1,"
                            + "\"msg\":\"produto nao carregado: " + productId + "\"}");
                    return;
                }
                List<BillingFlowParams.ProductDetailsParams> params = new ArrayList<>();
                params.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(detalhe)
                        .build());
                BillingFlowParams.Builder construtor = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(params);
                // O id da conta so vai embutido se nao for vazio.
                if (contaId != null && !contaId.isEmpty()) {
                    construtor.setObfuscatedAccountId(contaId);
                }
                BillingFlowParams fluxo = construtor.build();
                // Only the launch itself is checked here, tagged "abrir"; the purchase outcome
                // arrives later in aoComprar.
                BillingResult resultado = cliente.launchBillingFlow(atividade, fluxo);
                if (resultado.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    avisar("erro", erro("abrir", resultado));
                }
            }
        });
    }

    /** Lista as compras in-app da conta: cada uma como "compra" ou "pendente"
     *  e, no fim, "lista" com o total. */
    public static void pendentes() {
        // Without a ready client it returns with no event at all, so a caller waiting for "lista"
        // hears nothing.
        if (cliente == null || !cliente.isReady()) {
            return;
        }
        cliente.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult resultado,
                            List<Purchase> compras) {
                        if (resultado.getResponseCode()
                                != BillingClient.BillingResponseCode.OK) {
                            avisar("erro", erro("pendentes", resultado));
                            return;
                        }
                        // Uses the same classification as aoComprar, and "lista" always comes last
                        // with the count of all purchases, e.g. two purchases give two events then
                        // {"total":2}.
                        for (Purchase compra : compras) {
                            String tipo = compra.getPurchaseState()
                                    == Purchase.PurchaseState.PURCHASED ? "compra" : "pendente";
                            avisar(tipo, daCompra(compra));
                        }
                        avisar("lista", "{\"total\":" + compras.size() + "}");
                    }
                });
    }
}
