/*
 * Test helper that fetches a JSON array from a URL through the app's shared HTTP client and
 * decodes it with Gson into a list. It also reduces a list of items to its sorted key strings, so
 * two lists can be compared whatever order their queries returned.
 */
package br.com.fenbelix.negocio;

import br.com.fenbelix.webservice.HttpClientSingleton;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/** Baixa respostas do servidor (stubs/server) como as telas fazem, e compara listas. */
final class RestDeTeste {

    private RestDeTeste() {
    }

    /** HttpClientSingleton + HttpGet + Gson sobre a URL que o app usa. */
    static <T> List<T> baixar(String url, Class<T[]> tipo) throws IOException {
        HttpResponse resposta = HttpClientSingleton.getHttpClientInstace().execute(new HttpGet(url));
        String json = EntityUtils.toString(resposta.getEntity(), "UTF-8");
        // The list is backed by the decoded array and has a fixed size, so callers can read it but
        // not add to it.
        return Arrays.asList(new Gson().fromJson(json, tipo));
    }

    /** A chave de cada item, em ordem: compara listas sem depender da ordem das consultas. */
    static <T> List<String> chaves(List<T> itens, Function<T, String> chave) {
        List<String> chaves = new ArrayList<>();
        for (T item : itens) {
            chaves.add(chave.apply(item));
        }
        // Sorting makes the result independent of order: items keyed "b","a" and "a","b" both give
        // [a, b]. Duplicate keys are kept.
        Collections.sort(chaves);
        return chaves;
    }
}
