// Stand-in for the quote server (行情服务器的替身): java stubs/QuoteServer.java PORT FILE
// Listens on 127.0.0.1 and answers GET /q=<fullCode> in GBK with "...~<code>~<price>~...",
// taking name and price from FILE (rows fullCode,name,price), read again on every request.
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class QuoteServer {

	public static void main(final String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/q=", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String fullCode = exchange.getRequestURI().getPath().substring(3);
				String body = "v_pv_none_match=\"1\";";
				for (String row : Files.readAllLines(Paths.get(args[1]))) {
					String[] fields = row.split(",");
					if (fields.length == 3 && fields[0].equals(fullCode)) {
						body = "v_" + fullCode + "=\"1~" + fields[1] + "~" + fullCode.substring(2) + "~" + fields[2] + "~\";";
					}
				}
				byte[] bytes = body.getBytes("GBK");
				exchange.sendResponseHeaders(200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
	}
}
