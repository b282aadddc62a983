/*
 * Builds an XML rating request for a package to a destination postal code, country and weight,
 * sends it over a raw socket (plain or TLS), and parses the reply into parallel arrays of service
 * codes and charges. Calls must go in order: set_UPS_request (or calculate_shipping_options) fills
 * UPS_request, communicate_request_to_UPS sends it and stores the whole reply text in
 * UPS_response, and extract_rated_shipments_from_UPS_response fills num_rated_shipments,
 * service_code and shipping_cost. The getters only read that state, so calling them before
 * extraction meets null arrays. main runs the whole sequence once against the default server and
 * prints each stage.
 */
package com.lornenix;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class UPS_Shipping_Calculator
{
  /**
   * Service code strings to pass to get_shipping_cost(String); each is matched exactly against the
   * text found between the Code tags in the reply.
   */
  public static final String UPS_NEXT_DAY_AIR = "01"  ;
  public static final String UPS_2ND_DAY_AIR  = "02"  ;
  public static final String UPS_GROUND       = "03"  ;
  public static final String UPS_WORLDWIDE_EXPRESS= "07"  ;
  public static final String UPS_WORLDWIDE_EXPEDITED= "08"  ;
  public static final String UPS_STANDARD     = "11"  ;
  public static final String UPS_3_DAY_SELECT = "12"  ;
  public static final String UPS_NEXT_DAY_AIR_SAVER= "13"  ;
  public static final String UPS_NEXT_DAY_EARLY_AM= "14"  ;
  public static final String UPS_WORLDWIDE_EXPRESS_PLUS= "54"  ;
  public static final String UPS_2ND_DAY_AIR_AM= "59"  ;
  public static final String UPS_EXPRESS_SAVER= "65"  ;

  /**
   * These three are read only when communicate_request_to_UPS runs, so changing them directly or
   * through the set_ methods affects the next send.
   */
  public String server;
  public int port;
  public String protocol;

  /**
   * Holds the full request text, HTTP headers included, rebuilt from scratch on each
   * set_UPS_request call.
   */
  private String UPS_request;
  private String UPS_response;
  /**
   * service_code and shipping_cost share one index: entry n of each comes from the n-th
   * RatedShipment in the reply, and both hold num_rated_shipments entries.
   */
  private int num_rated_shipments;
  String[] service_code;
  float[] shipping_cost;

  public UPS_Shipping_Calculator()
  {
    server = "www.ups.com";
    port = 443;
    protocol = "HTTPS";
  }

  public UPS_Shipping_Calculator(String server, int port, String protocol)
  {
    this.server = server;
    this.port = port;
    this.protocol = protocol;
  }

  public void set_server(String server)
  { this.server = server;
  }

  public void set_port(int port)
  { this.port = port;
  }

  public void set_protocol(String protocol)
  { this.protocol = protocol;
  }

  /**
    @exception Exception  Thrown if the "protocol" string is not one of the valid options.
                          Valid options are HTTP, HTTPS and Other.
  */
  public void communicate_request_to_UPS()
       throws Exception
  { System.out.println(server);
    // Matching is case-sensitive, so "https" reaches the exception, and a null protocol throws
    // NullPointerException before any branch runs.
    if (protocol.equals("HTTP"))
    { doHTTPSocket();
    }
    else if (protocol.equals("Other"))
    { doOtherSocket();
    }
    else if (protocol.equals("HTTPS"))
    { doHTTPSSocket();
    }
    else
    { throw new Exception("Invalid value for PROTOCOL Attribute.  Only HTTP, HTTPS and Other are valid values.");
    }
  }

  void doHTTPSocket()
       throws Exception
  { String s;
    // Reset first so a failed connection leaves an empty reply rather than the previous one.
    UPS_response = ""; 
    Socket socket = new Socket(server,port);
    PrintWriter PRINTWRITER_for_socket_output =
       new PrintWriter(new BufferedWriter(new OutputStreamWriter( socket.getOutputStream() ) ) );
    // The request already ends with CRLF; the extra println adds one more line break before the
    // flush pushes everything out.
    PRINTWRITER_for_socket_output.println(UPS_request);
    PRINTWRITER_for_socket_output.println();
    PRINTWRITER_for_socket_output.flush();
    BufferedReader BUFFEREDREADER_for_socket_input =
       new BufferedReader(new InputStreamReader(socket.getInputStream()));
    // Reads until the server closes the connection, so the stored reply includes the HTTP status
    // line and headers, with each line re-ended in CRLF.
    while((s=BUFFEREDREADER_for_socket_input.readLine())!=null)
    {  UPS_response = UPS_response + s + "\r\n"; 
    }
    BUFFEREDREADER_for_socket_input.close();
    PRINTWRITER_for_socket_output.close();
    socket.close();
  }

  /**
   * Sends and reads exactly as doHTTPSocket does, over a plain socket.
   */
  void doOtherSocket() 
       throws Exception
  { String s;
    UPS_response = ""; 
    Socket socket = new Socket(server,port);
    PrintWriter PRINTWRITER_for_socket_output =
       new PrintWriter(new BufferedWriter(new OutputStreamWriter( socket.getOutputStream() ) ) );
    PRINTWRITER_for_socket_output.println(UPS_request);
    PRINTWRITER_for_socket_output.println();
    PRINTWRITER_for_socket_output.flush();
    BufferedReader BUFFEREDREADER_for_socket_input =
       new BufferedReader(new InputStreamReader(socket.getInputStream()));
    while((s=BUFFEREDREADER_for_socket_input.readLine())!=null)
    {  UPS_response = UPS_response + s + "\r\n"; 
    }
    BUFFEREDREADER_for_socket_input.close();
    PRINTWRITER_for_socket_output.close();
    socket.close();
  }

  void doHTTPSSocket() 
       throws Exception
  { String s;
    UPS_response = ""; 
    SSLSocketFactory factory = (SSLSocketFactory)SSLSocketFactory.getDefault();
    SSLSocket socket = (SSLSocket)factory.createSocket(server,port);
    // The certificate must name the server, as HTTPS checks it.
    SSLParameters parameters = socket.getSSLParameters();
    parameters.setEndpointIdentificationAlgorithm("HTTPS");
    socket.setSSLParameters(parameters);
    // Handshaking before any writer exists makes certificate or name-check failures throw here,
    // before any request bytes are sent.
    socket.startHandshake();

    PrintWriter PRINTWRITER_for_socket_output =
       new PrintWriter(new BufferedWriter(new OutputStreamWriter( socket.getOutputStream() ) ) );
    PRINTWRITER_for_socket_output.println(UPS_request);
    PRINTWRITER_for_socket_output.println();
    PRINTWRITER_for_socket_output.flush();
    BufferedReader BUFFEREDREADER_for_socket_input =
       new BufferedReader(new InputStreamReader(socket.getInputStream()));
    while((s=BUFFEREDREADER_for_socket_input.readLine())!=null)
    {  UPS_response = UPS_response + s + "\r\n"; 
    }
    BUFFEREDREADER_for_socket_input.close();
    PRINTWRITER_for_socket_output.close();
    socket.close();
  }

  // Escapes XML special characters so caller values cannot alter the request structure.
  private static String xml_escape(String value)
  { if (value == null)
    { return "null";
    }
    StringBuffer escaped = new StringBuffer();
    for (int i = 0; i < value.length(); i++)
    { char c = value.charAt(i);
      // Example: "A&B<1>" becomes "A&amp;B&lt;1&gt;"; characters outside these five pass through
      // unchanged.
      switch (c)
      { case '&':  escaped.append("&amp;");  break;
        case '<':  escaped.append("&lt;");   break;
        case '>':  escaped.append("&gt;");   break;
        case '"':  escaped.append("&quot;"); break;
        case '\'': escaped.append("&apos;"); break;
        default:   escaped.append(c);
      }
    }
    return escaped.toString();
  }

  public void set_UPS_request(String postal_code, String country_code, String weight)
  {
    String newline = new String("\r\n");
    String quote = new String("\"");
    String body;

    // The body is two XML documents in a row, each with its own declaration: the access
    // credentials first, then the rating request.
    body =  "<?xml version=" + quote + "1.0" + quote + "?>" + newline
        + "<AccessRequest xml:lang=" + quote + "en-US" + quote + ">" + newline
        + "   <AccessLicenseNumber>YOUR_ACCESS_LICENSE_NUMBER</AccessLicenseNumber>" + newline
        + "   <UserId>YOUR_USER_ID</UserId>" + newline
        + "   <Password>YOUR_PASSWORD</Password>" + newline
        + "</AccessRequest>" + newline;
    body = body + "<?xml version=" + quote + "1.0" + quote + "?>" + newline
        + "<RatingServiceSelectionRequest xml:lang=" + quote + "en-US" + quote + ">" + newline
        + "      <Request>" + newline
        + "         <TransactionReference>" + newline
        + "         <CustomerContext>Rating and Service</CustomerContext>" + newline
        + "         <XpciVersion>1.0001</XpciVersion>" + newline
        + "         </TransactionReference>" + newline
        + "         <RequestAction>Rate</RequestAction>" + newline
        + "         <RequestOption>shop</RequestOption>" + newline
        + "      </Request>" + newline
        + "      <PickupType>" + newline
        + "         <Code>01</Code>" + newline
        + "      </PickupType>" + newline
        + "      <Shipment>" + newline
        + "         <Shipper>" + newline
        + "            <Address>" + newline
        + "               <PostalCode>28328</PostalCode>" + newline
        + "               <CountryCode>US</CountryCode>" + newline
        + "            </Address>" + newline
        + "         </Shipper>" + newline
        + "         <ShipTo>" + newline
        + "            <Address>" + newline
        + "               <PostalCode>" + xml_escape(postal_code) + "</PostalCode>" + newline
        + "               <CountryCode>" + xml_escape(country_code) + "</CountryCode>" + newline
        + "            </Address>" + newline
        + "         </ShipTo>" + newline
        + "         <Package>" + newline
        + "         <PackagingType>" + newline
        + "            <Code>02</Code>" + newline
        + "         </PackagingType>" + newline
        + "         <PackageWeight>" + newline
        + "            <Weight>" + xml_escape(weight) + "</Weight>" + newline
        + "    <UnitOfMeasurement>" + newline
        + "               <Code>LBS</Code>" + newline
        + "            </UnitOfMeasurement>" + newline
        + "         </PackageWeight>" + newline
        + "      </Package>" + newline
        + "      </Shipment>" + newline
        + "   </RatingServiceSelectionRequest>" + newline;
    String header;
    // The header ends with an empty line, which separates headers from body; Content-Length is the
    // body's length in chars.
    header = "POST /ups.app/xml/Rate HTTP/1.0" + newline
        + "Content-Length: " + body.length() + newline
        +"Content-type: application/x-www-form-urlencoded" + newline + newline;
    UPS_request = header + body;
  }

  public String get_UPS_request()
  { return UPS_request;
  }

  public String get_UPS_response()
  { return UPS_response;
  }

  // Counts the <RatedShipment> elements, then reads each one's service code and total charge.
  public void extract_rated_shipments_from_UPS_response()
  {
    int position;
    num_rated_shipments = 0;
    String rated_shipment_tag = "<RatedShipment>";
    String code_tag = "<Code>";
    String code_end_tag = "</Code>";
    String total_charges_tag = "<TotalCharges>";
    String monetary_value_tag = "<MonetaryValue>";
    String monetary_value_end_tag = "</MonetaryValue>";

    // Searching again from position+1 moves past the match just found; with two RatedShipment
    // blocks the loop finds two positions and stops when indexOf returns -1.
    for (position = UPS_response.indexOf(rated_shipment_tag,0); position != -1; position = UPS_response.indexOf(rated_shipment_tag,position+1))
    { num_rated_shipments++;
    }
    service_code = new String[num_rated_shipments];
    shipping_cost = new float[num_rated_shipments];
    int search_from = 0;
    // Each pass reads one shipment; an empty or null reply leaves zero-length arrays or throws
    // NullPointerException here.
    for (int n = 0; n < num_rated_shipments; n++)
    { int shipment_start = UPS_response.indexOf(rated_shipment_tag,search_from);
      // The code is the text inside the first Code element after the shipment's opening tag.
      int code_start = UPS_response.indexOf(code_tag,shipment_start) + code_tag.length();
      int code_end = UPS_response.indexOf(code_end_tag,shipment_start);
      service_code[n] = UPS_response.substring(code_start,code_end);
      // search_from is moved to this shipment's TotalCharges, so the next pass's indexOf finds the
      // next RatedShipment after it rather than this one again.
      search_from = UPS_response.indexOf(total_charges_tag,shipment_start);
      int value_start = UPS_response.indexOf(monetary_value_tag,search_from) + monetary_value_tag.length();
      int value_end = UPS_response.indexOf(monetary_value_end_tag,search_from);
      // Example: "<MonetaryValue>12.34</MonetaryValue>" after TotalCharges gives 12.34f; text that
      // is not a number throws NumberFormatException.
      shipping_cost[n] = (Float.valueOf(UPS_response.substring(value_start,value_end))).floatValue();
    }
  }

  public int get_num_rated_shipments()
  { return num_rated_shipments;
  }

  /**
   * Valid for i from 0 to num_rated_shipments-1; other values throw
   * ArrayIndexOutOfBoundsException.
   */
  public String get_service_code(int i)
  { return service_code[i];
  }

  public float get_shipping_cost(int i)
  { return shipping_cost[i];
  }
 
  /**
   * Linear scan in reply order, so with duplicate codes the first charge wins; -1 means no parsed
   * shipment carried that code.
   */
  public float get_shipping_cost(String s)
  { for (int i = 0; i < num_rated_shipments; i++)
    { if (service_code[i].compareTo(s) == 0 )
      { return shipping_cost[i];
      }
    }
    return -1;
  }

  /**
   * Leaves the reply in UPS_response; extract_rated_shipments_from_UPS_response must still be
   * called before reading costs.
   */
  public void calculate_shipping_options(String postal_code, String country_code, String weight)
      throws Exception
  { set_UPS_request(postal_code, country_code, weight);
    communicate_request_to_UPS();
  }

  public static void main(String[] args)
       throws Exception
  { UPS_Shipping_Calculator calculator;

    calculator = new UPS_Shipping_Calculator();

    // The weight is sent as given, inside a Weight element whose unit is LBS.
    calculator.calculate_shipping_options("27513", "US", "34.56");

    System.out.println("");
    System.out.println("server: " + calculator.server);
    System.out.println("");
    System.out.println("port: " + calculator.port);
    System.out.println("");
    System.out.println("protocol: " + calculator.protocol);
    System.out.println("");
    String s = calculator.get_UPS_request();
    System.out.println(s);
    System.out.println("length: " + s.length() );
    System.out.println("");
    System.out.println(calculator.get_UPS_response());
    System.out.println("length: " + calculator.get_UPS_response().length() );
    // Parsing runs only after the reply is printed, so the raw text is shown even when parsing
    // later throws.
    calculator.extract_rated_shipments_from_UPS_response();
    System.out.println("number_rated_shipments: " + calculator.get_num_rated_shipments() );

    for (int i = 0; i < calculator.get_num_rated_shipments(); i++)
    { System.out.println(calculator.get_service_code(i) + "  " + calculator.get_shipping_cost(i) );
    }

    // Each of these lines prints -1 when the reply had no shipment for that service.
    System.out.println("UPS_GROUND        " + calculator.get_shipping_cost(UPS_GROUND ) );
    System.out.println("UPS_3_DAY_SELECT  " + calculator.get_shipping_cost(UPS_3_DAY_SELECT ) );
    System.out.println("UPS_2ND_DAY_AIR   " + calculator.get_shipping_cost(UPS_2ND_DAY_AIR ) );
    System.out.println("UPS_NEXT_DAY_AIR  " + calculator.get_shipping_cost(UPS_NEXT_DAY_AIR ) );
  }

}
