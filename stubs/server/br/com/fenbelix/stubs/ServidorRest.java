package br.com.fenbelix.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's REST server (every http://...example host of the code, which
 * stubs/hosts maps to 127.0.0.1), for tests under Robolectric. It listens on port 80 of the
 * address that stubs/hosts gives localhost and
 * computes each answer from stubs/dados.json and the request. In the data, a judgment names its
 * boletim, capitulo and tribunal by id (a capitulo its materia, a question its materia, tribunal
 * and boletimSemestral, a comment its julgado); answers carry the whole objects. Read marks, new
 * comments and paid users live in memory only.
 */
public final class ServidorRest {

    private static ServidorRest instancia;

    private final JsonObject dados;
    /** idUsuario -> ids dos julgados marcados como lidos. */
    private final Map<Long, Set<Long>> lidos = new HashMap<>();

    private ServidorRest(JsonObject dados) {
        this.dados = dados;
    }

    /** Starts the server once per JVM (the working directory must be the project root). */
    public static synchronized ServidorRest iniciar() {
        if (instancia == null) {
            try {
                String json = Files.readString(Path.of("stubs", "dados.json"));
                ServidorRest servidor = new ServidorRest(JsonParser.parseString(json).getAsJsonObject());
                // the address that stubs/hosts gives the server's names (127.0.0.1 as shipped)
                HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 80), 0);
                http.createContext("/", servidor::tratar);
                http.start();
                instancia = servidor;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instancia;
    }

    /** The only way a user becomes paid: his contract then ends a year from today. */
    public synchronized void tornarPago(String email) {
        String data = LocalDate.now().plusYears(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        usuario("email", email).addProperty("dataContratacao", data);
    }

    private void tratar(HttpExchange troca) throws IOException {
        Object resposta;
        int status = HttpURLConnection.HTTP_OK;
        try {
            resposta = responder(troca);
            if (resposta == null) {
                status = HttpURLConnection.HTTP_NOT_FOUND;
                resposta = "Não encontrado";
            }
        } catch (RuntimeException e) { // id não numérico, corpo inválido, boletim inexistente...
            status = HttpURLConnection.HTTP_BAD_REQUEST;
            resposta = "Requisição inválida: " + e;
        }
        String tipo = resposta instanceof JsonElement ? "application/json" : "text/plain";
        byte[] corpo = resposta.toString().getBytes(UTF_8);
        troca.getResponseHeaders().set("Content-Type", tipo + "; charset=UTF-8");
        troca.sendResponseHeaders(status, corpo.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(corpo);
        }
    }

    /** The answer to one request: a JsonElement, a text, or null when nothing matches. */
    private synchronized Object responder(HttpExchange troca) throws IOException {
        // "", "rest", recurso, ação, argumentos...
        String[] p = troca.getRequestURI().getPath().split("/");
        if (p.length < 4 || !p[1].equals("rest")) {
            return null;
        }
        switch (p[2] + "/" + p[3]) {
            case "materia/listar-todas-materias":
                return dados.getAsJsonArray("materias");
            case "capitulo/listar-todos-capitulos": {
                JsonArray capitulos = new JsonArray();
                objetos("capitulos").forEach(c -> capitulos.add(capitulo(id(c, "id"))));
                return capitulos;
            }
            case "tribunal/listar-todos-tribunais":
                return dados.getAsJsonArray("tribunais");
            case "boletim/listar-todos-boletins":
                return boletins("boletinsSemanais");
            case "boletim-mensal/listar-todos-boletins-mensais":
                return boletins("boletinsMensais");
            case "boletim-semestral/listar-todos-boletins-semestrais":
                return boletins("boletinsSemestrais");
            case "boletim/listar-boletins-filtrados": {
                JsonArray boletins = new JsonArray();
                for (JsonObject s : objetos("boletinsSemanais")) {
                    if (!julgados(semana(id(s, "id")), num(p[4]), num(p[5])).isEmpty()) {
                        boletins.add(comTotais(s, semana(id(s, "id"))));
                    }
                }
                return boletins;
            }
            case "julgado/listar-julgados": {
                long boletim = num(p[4]);
                return completos(julgados(boletim == 0 ? s -> true : semana(boletim), num(p[5]), num(p[6])));
            }
            case "julgado/listar-julgados-por-periodo":
                return completos(julgados(periodo(achar("boletinsMensais", num(p[4]))), num(p[5]), num(p[6])));
            case "julgado/listar-julgados-por-periodo-bsm":
                return completos(julgados(periodo(achar("boletinsSemestrais", num(p[4]))), num(p[5]), num(p[6])));
            case "questoes/listar-questoes-objetivas-por-boletim":
                return questoes("questoesObjetivas", num(p[4]));
            case "questoes/listar-questoes-subjetivas-por-boletim":
                return questoes("questoesSubjetivas", num(p[4]));
            case "login/logar":
                return logar(parametros(troca.getRequestURI().getRawQuery()));
            case "login/esqueci-minha-senha":
                return usuario("email", p[4]) != null ? "ok" : "Usuário não cadastrado";
            case "julgado/marcar-como-lido-nao-lido": {
                if (achar("julgados", num(p[5])) == null) {
                    return null;
                }
                Set<Long> marcados = lidos.computeIfAbsent(num(p[4]), u -> new LinkedHashSet<>());
                if (p[6].equals("1")) {
                    marcados.add(num(p[5]));
                } else {
                    marcados.remove(num(p[5]));
                }
                return "ok";
            }
            case "julgado/listar-documentos-lidos": {
                List<JsonObject> marcados = new ArrayList<>();
                lidos.getOrDefault(num(p[4]), Set.of()).forEach(j -> marcados.add(achar("julgados", j)));
                return completos(marcados);
            }
            case "julgado-comentario/listar-comentarios-por-julgado": {
                JsonArray comentarios = new JsonArray();
                for (JsonObject c : comentariosDo(num(p[4]))) {
                    JsonObject copia = c.deepCopy();
                    JsonObject julgado = new JsonObject();
                    julgado.addProperty("id", num(p[4]));
                    copia.add("julgado", julgado);
                    comentarios.add(copia);
                }
                return comentarios;
            }
            case "julgado-comentario/cadastrar-comentario":
                return comentar(new String(troca.getRequestBody().readAllBytes(), UTF_8));
            default:
                return null;
        }
    }

    /** The user's preferences with "status":"ok", or the text LoginActivity looks for. */
    private Object logar(Map<String, String> parametros) {
        JsonObject usuario = usuario("email", parametros.get("email"));
        if (usuario == null) {
            return "Usuário não cadastrado";
        }
        if (!usuario.get("senha").getAsString().equals(parametros.get("senha"))) {
            return "Senha incorreta";
        }
        JsonObject preferencias = new JsonObject();
        preferencias.addProperty("status", "ok");
        for (String campo : new String[] {"idUsuario", "email", "dataContratacao", "plano"}) {
            preferencias.add(campo, usuario.get(campo));
        }
        return preferencias;
    }

    /** Stores the posted ComentarioJson (comentario, idJulgado, idUsuario) as a new comment. */
    private Object comentar(String corpo) {
        JsonObject enviado = JsonParser.parseString(corpo).getAsJsonObject();
        JsonObject usuario = usuario("idUsuario", enviado.get("idUsuario").getAsString());
        long idJulgado = enviado.get("idJulgado").getAsLong();
        if (usuario == null || achar("julgados", idJulgado) == null) {
            return null;
        }
        JsonObject comentario = new JsonObject();
        comentario.addProperty("id", objetos("comentarios").stream().mapToLong(c -> id(c, "id")).max().orElse(0) + 1);
        comentario.addProperty("julgado", idJulgado);
        comentario.add("comentario", enviado.get("comentario"));
        comentario.add("nomeUsuario", usuario.get("nome"));
        comentario.addProperty("dataHora", LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")));
        dados.getAsJsonArray("comentarios").add(comentario);
        return "ok";
    }

    /** Raw judgments whose weekly bulletin passes the test, filtered by court and subject (0 = any). */
    private List<JsonObject> julgados(Predicate<JsonObject> semanal, long tribunal, long materia) {
        List<JsonObject> julgados = new ArrayList<>();
        for (JsonObject j : objetos("julgados")) {
            long materiaDoJulgado = id(achar("capitulos", id(j, "capitulo")), "materia");
            if (semanal.test(achar("boletinsSemanais", id(j, "boletim")))
                    && (tribunal == 0 || tribunal == id(j, "tribunal"))
                    && (materia == 0 || materia == materiaDoJulgado)) {
                julgados.add(j);
            }
        }
        return julgados;
    }

    /** Judgments as the app reads them: whole boletim, capitulo (with materia) and tribunal. */
    private JsonArray completos(List<JsonObject> julgados) {
        JsonArray completos = new JsonArray();
        for (JsonObject j : julgados) {
            JsonObject semanal = achar("boletinsSemanais", id(j, "boletim"));
            JsonObject c = com(j, "tribunal", "tribunais");
            c.add("capitulo", capitulo(id(j, "capitulo")));
            c.add("boletim", comTotais(semanal, semana(id(semanal, "id"))));
            c.addProperty("qtdComentarios", comentariosDo(id(j, "id")).size());
            // mês e semestre cujo período contém o boletim semanal
            objetos("boletinsMensais").stream().filter(m -> periodo(m).test(semanal))
                    .forEach(m -> c.addProperty("idBoletimMensal", id(m, "id")));
            objetos("boletinsSemestrais").stream().filter(s -> periodo(s).test(semanal))
                    .forEach(s -> c.addProperty("idBoletimSemestral", id(s, "id")));
            completos.add(c);
        }
        return completos;
    }

    /** Every bulletin of a kind, with its counts of judgments and comments. */
    private JsonArray boletins(String colecao) {
        JsonArray boletins = new JsonArray();
        for (JsonObject b : objetos(colecao)) {
            boletins.add(comTotais(b, colecao.equals("boletinsSemanais") ? semana(id(b, "id")) : periodo(b)));
        }
        return boletins;
    }

    private JsonObject comTotais(JsonObject boletim, Predicate<JsonObject> semanal) {
        JsonObject b = boletim.deepCopy();
        List<JsonObject> julgados = julgados(semanal, 0, 0);
        b.addProperty("qtdJulgados", julgados.size());
        b.addProperty("qtdComentarios", julgados.stream().mapToInt(j -> comentariosDo(id(j, "id")).size()).sum());
        return b;
    }

    private JsonArray questoes(String colecao, long boletimSemestral) {
        JsonArray questoes = new JsonArray();
        for (JsonObject q : objetos(colecao)) {
            if (id(q, "boletimSemestral") == boletimSemestral) {
                JsonObject c = com(com(q, "materia", "materias"), "tribunal", "tribunais");
                questoes.add(com(c, "boletimSemestral", "boletinsSemestrais"));
            }
        }
        return questoes;
    }

    private JsonObject capitulo(long id) {
        return com(achar("capitulos", id), "materia", "materias");
    }

    /** A copy of o whose field (an id) is replaced by the object of that id in the collection. */
    private JsonObject com(JsonObject o, String campo, String colecao) {
        JsonObject copia = o.deepCopy();
        copia.add(campo, achar(colecao, id(o, campo)).deepCopy());
        return copia;
    }

    private List<JsonObject> comentariosDo(long idJulgado) {
        List<JsonObject> comentarios = new ArrayList<>();
        objetos("comentarios").stream().filter(c -> id(c, "julgado") == idJulgado).forEach(comentarios::add);
        return comentarios;
    }

    private static Predicate<JsonObject> semana(long idSemanal) {
        return s -> id(s, "id") == idSemanal;
    }

    /** Weekly bulletins that start inside the period, as BoletimSemanalNegocio.buscarBoletinsPorPeriodo. */
    private static Predicate<JsonObject> periodo(JsonObject p) {
        long inicio = id(p, "dataInicial");
        long fim = id(p, "dataFinal");
        return s -> id(s, "dataInicial") >= inicio && id(s, "dataInicial") <= fim;
    }

    private JsonObject usuario(String campo, String valor) {
        return objetos("usuarios").stream().filter(u -> u.get(campo).getAsString().equals(valor)).findFirst().orElse(null);
    }

    private JsonObject achar(String colecao, long id) {
        return objetos(colecao).stream().filter(o -> id(o, "id") == id).findFirst().orElse(null);
    }

    private List<JsonObject> objetos(String colecao) {
        List<JsonObject> objetos = new ArrayList<>();
        dados.getAsJsonArray(colecao).forEach(e -> objetos.add(e.getAsJsonObject()));
        return objetos;
    }

    private static long id(JsonObject o, String campo) {
        return o.get(campo).getAsLong();
    }

    private static long num(String texto) {
        return Long.parseLong(texto);
    }

    private static Map<String, String> parametros(String query) {
        Map<String, String> parametros = new HashMap<>();
        for (String par : query == null ? new String[0] : query.split("&")) {
            String[] kv = par.split("=", 2);
            parametros.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return parametros;
    }
}
