// Stand-in for the carrier's rating server that UPS_Shipping_Calculator posts to, which can't be had here.
// It reads the HTTP/1.0 rating request, takes the ShipTo PostalCode and CountryCode and the package Weight
// from it, and answers with one RatedShipment per service that it rates, the charge worked out from the
// weight by its own small table. TLS uses the javax.net.ssl.keyStore properties.
//   java -cp target/classes ratingstub.RatingServer PORT [tls]
package ratingstub;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLServerSocketFactory;

public class RatingServer extends Thread
{
  // service code, base charge, charge per pound
  static final String[] CODES = { "01", "02", "03", "12" };
  static final double[] BASES = { 25.00, 12.50, 6.75, 9.80 };
  static final double[] PER_POUND = { 2.10, 1.20, 0.45, 0.80 };

  private final ServerSocket server;

  public RatingServer(int port, boolean tls) throws Exception
  {
    server = tls ? SSLServerSocketFactory.getDefault().createServerSocket(port) : new ServerSocket(port);
    setDaemon(true);
  }

  public int getPort()
  { return server.getLocalPort();
  }

  public void close() throws Exception
  { server.close();
  }

  public void run()
  {
    while (!server.isClosed())
    { try (Socket socket = server.accept())
      { answer(socket);
      }
      catch (Exception e)
      { if (!server.isClosed()) e.printStackTrace();
      }
    }
  }

  private void answer(Socket socket) throws Exception
  {
    socket.setSoTimeout(10000);
    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
    int length = 0;
    String line;
    while ((line = in.readLine()) != null && line.length() > 0)
    { if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
    }
    char[] body = new char[length];
    for (int read = 0, n; read < length && (n = in.read(body, read, length - read)) != -1; read += n);
    String request = new String(body);
    String ship_to = request.substring(Math.max(request.indexOf("<ShipTo>"), 0));
    String xml = rate(element(ship_to, "PostalCode"), element(ship_to, "CountryCode"), element(request, "Weight"));

    Writer out = new OutputStreamWriter(socket.getOutputStream(), "ISO-8859-1");
    out.write("HTTP/1.0 200 OK\r\nContent-Type: application/xml\r\nContent-Length: " + xml.length() + "\r\n\r\n" + xml);
    out.flush();
    // The client sends line breaks after the body and reads to the end: half-close, then read what is left
    socket.shutdownOutput();
    while (in.read() != -1);
  }

  static String element(String xml, String name)
  { int start = xml.indexOf("<" + name + ">");
    int end = xml.indexOf("</" + name + ">");
    if (start == -1 || end < start) return "";
    return xml.substring(start + name.length() + 2, end).trim();
  }

  static String rate(String postal_code, String country_code, String weight_text)
  {
    double weight;
    try
    { weight = Double.parseDouble(weight_text);
    }
    catch (NumberFormatException e)
    { weight = -1;
    }
    StringBuffer xml = new StringBuffer("<?xml version=\"1.0\"?>\r\n<RatingServiceSelectionResponse>\r\n");
    if (!(weight > 0))
    { xml.append("<Response><ResponseStatusCode>0</ResponseStatusCode>\r\n<Error><ErrorSeverity>Hard</ErrorSeverity>"
          + "<ErrorDescription>Weight is not a positive number: " + weight_text + "</ErrorDescription></Error></Response>\r\n");
    }
    else
    { xml.append("<Response><ResponseStatusCode>1</ResponseStatusCode><ResponseStatusDescription>Rated " + weight_text
          + " LBS to " + postal_code + " " + country_code + "</ResponseStatusDescription></Response>\r\n");
      for (int i = 0; i < CODES.length; i++)
      { xml.append("<RatedShipment>\r\n<Service><Code>" + CODES[i] + "</Code></Service>\r\n"
            + "<TotalCharges><CurrencyCode>USD</CurrencyCode><MonetaryValue>"
            + String.format(java.util.Locale.ROOT, "%.2f", BASES[i] + PER_POUND[i] * weight) + "</MonetaryValue></TotalCharges>\r\n</RatedShipment>\r\n");
      }
    }
    return xml.append("</RatingServiceSelectionResponse>\r\n").toString();
  }

  public static void main(String[] args) throws Exception
  {
    RatingServer server = new RatingServer(Integer.parseInt(args[0]), args.length > 1 && args[1].equals("tls"));
    System.out.println("Rating stand-in listening on port " + server.getPort());
    server.run();
  }
}
