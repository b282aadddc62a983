package com.lornenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javax.net.ssl.SSLHandshakeException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ratingstub.RatingServer;

class UPS_Shipping_CalculatorTest
{
  static RatingServer server;

  @BeforeAll
  static void start() throws Exception
  { server = new RatingServer(0, false);
    server.start();
  }

  @AfterAll
  static void stop() throws Exception
  { server.close();
  }

  static UPS_Shipping_Calculator rate(String protocol, String weight) throws Exception
  { UPS_Shipping_Calculator calculator = new UPS_Shipping_Calculator("localhost", server.getPort(), protocol);
    // calculate_shipping_options sends the request and extract_rated_shipments_from_UPS_response
    // parses the reply; the getters are only filled after both.
    calculator.calculate_shipping_options("27513", "US", weight);
    calculator.extract_rated_shipments_from_UPS_response();
    return calculator;
  }

  @Test
  void ratesOverHttp() throws Exception
  { UPS_Shipping_Calculator calculator = rate("HTTP", "10");
    assertEquals(4, calculator.get_num_rated_shipments());
    assertEquals("01", calculator.get_service_code(0));
    // Service 01 at 10 pounds: 25.00 + 2.10 × 10 = 46.00.
    assertEquals(46.00f, calculator.get_shipping_cost(0), 0.001f);
    assertEquals("03", calculator.get_service_code(2));
    // Service 03 at 10 pounds: 6.75 + 0.45 × 10 = 11.25.
    assertEquals(11.25f, calculator.get_shipping_cost(2), 0.001f);
    // The UPS_GROUND constant looks up service 03, which is listed at index 2.
    assertEquals(calculator.get_shipping_cost(2), calculator.get_shipping_cost(UPS_Shipping_Calculator.UPS_GROUND));

    // The same calculator sends a second request, and its results replace the first: service 12 at
    // 20 pounds gives 9.80 + 0.80 × 20 = 25.80.
    calculator.calculate_shipping_options("27513", "US", "20");
    calculator.extract_rated_shipments_from_UPS_response();
    assertEquals(4, calculator.get_num_rated_shipments());
    assertEquals("12", calculator.get_service_code(3));
    assertEquals(25.80f, calculator.get_shipping_cost(3), 0.001f);
    // Ground at 20 pounds: 6.75 + 0.45 × 20 = 15.75.
    assertEquals(15.75f, calculator.get_shipping_cost(UPS_Shipping_Calculator.UPS_GROUND), 0.001f);
    assertEquals(-1f, calculator.get_shipping_cost(UPS_Shipping_Calculator.UPS_STANDARD));
  }

  @Test
  void otherUsesPlainSocketAndUnknownProtocolThrows() throws Exception
  { UPS_Shipping_Calculator calculator = rate("Other", "10");
    // "Other" still reaches the plain server; service 02 at 10 pounds gives 12.50 + 1.20 × 10 =
    // 24.50.
    assertEquals(24.50f, calculator.get_shipping_cost(UPS_Shipping_Calculator.UPS_2ND_DAY_AIR), 0.001f);

    calculator.set_protocol("FTP");
    // An unknown protocol makes the request itself throw, before any reply is read.
    assertThrows(Exception.class, () -> calculator.calculate_shipping_options("27513", "US", "10"));
  }

  @Test
  void badWeightGivesNoShipments() throws Exception
  { UPS_Shipping_Calculator calculator = rate("HTTP", "abc");
    assertEquals(0, calculator.get_num_rated_shipments());
    assertEquals(-1f, calculator.get_shipping_cost(UPS_Shipping_Calculator.UPS_GROUND));
  }

  // main uses HTTPS to www.ups.com on 443 (root), which src/test/hosts points at this machine
  @Test
  void mainRatesOverHttpsOnTheDefaultServer(@TempDir Path dir) throws Exception
  { String store = dir.resolve("rating.p12").toString();
    // keytool makes a self-signed key pair named for the host main connects to, valid for two
    // days.
    Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
        "-alias", "rating", "-keyalg", "RSA", "-dname", "CN=www.ups.com", "-validity", "2",
        "-keystore", store, "-storepass", "changeit").inheritIO().start();
    assertEquals(0, keytool.waitFor());
    System.setProperty("javax.net.ssl.keyStore", store);
    System.setProperty("javax.net.ssl.keyStorePassword", "changeit");
    // The one store serves as both keystore and truststore, so the server presents this
    // certificate and the client accepts it.
    System.setProperty("javax.net.ssl.trustStore", store);
    System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    RatingServer tls_server = new RatingServer(443, true);
    tls_server.start();
    try
    { String printed = MainOutput.of(() -> UPS_Shipping_Calculator.main(new String[0]));
      assertTrue(printed.contains("number_rated_shipments: 4"));
      // The line breaks require each cost to end there; a float prints a value such as 22.30
      // without its trailing zero.
      assertTrue(printed.contains("UPS_GROUND        22.3\n"));
      assertTrue(printed.contains("UPS_NEXT_DAY_AIR  97.58\n"));

      // The same server under a name that its certificate does not carry
      UPS_Shipping_Calculator calculator = new UPS_Shipping_Calculator("localhost", 443, "HTTPS");
      // The handshake must fail from calculate_shipping_options itself, before any rating reply is
      // read.
      assertThrows(SSLHandshakeException.class, () -> calculator.calculate_shipping_options("27513", "US", "10"));
    }
    finally
    { tls_server.close();
    }
  }
}
