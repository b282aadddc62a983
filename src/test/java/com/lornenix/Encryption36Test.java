/*
 * Checks the key pair held by Encryption36: encrypting and decrypting text, saving and loading
 * keys in two file modes, moving keys as strings, and masking or revealing card numbers. One
 * static instance is registered and given keys once before all tests, and every test encrypts or
 * decrypts with it, so the tests depend on that setup running first.
 */
package com.lornenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.security.Security;
import java.time.Duration;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Encryption36Test
{
  /**
   * Shared by all tests; key generation runs once, which keeps the suite from generating a pair
   * per test.
   */
  static Encryption36 keys = new Encryption36();

  @BeforeAll
  static void generate() throws Exception
  { keys.register_provider();
    // Registration comes before key generation, matching the order the provider check in the first
    // test relies on.
    keys.generate_keys();
  }

  @Test
  void encryptsAndDecrypts() throws Exception
  { assertNotNull(Security.getProvider("ISNetworks"));
    String code = keys.encrypt("abcd 1234 efgh 5678");
    // Ciphertext must be letters and digits only, so it can be stored or sent as plain text.
    assertTrue(code.matches("[a-zA-Z0-9]+"));
    assertEquals("abcd 1234 efgh 5678", keys.decrypt(code));
  }

  @Test
  void writesAndReadsKeyFiles(@TempDir Path dir) throws Exception
  { for (String[] modes : new String[][] { { "wb", "rb" }, { "w", "r" } })
    { String public_file  = dir.resolve("public_" + modes[0]).toString();
      String private_file = dir.resolve("private_" + modes[0]).toString();
      keys.write_key(public_file, modes[0], "public");
      keys.write_key(private_file, modes[0], "private");
      Encryption36 read = new Encryption36();
      read.read_key(public_file, modes[1], "public");
      read.read_key(private_file, modes[1], "private");
      // Both directions are checked, so the test fails if either the public or the private half
      // was lost in the file round trip.
      assertEquals("text", read.decrypt(keys.encrypt("text")));
      assertEquals("text", keys.decrypt(read.encrypt("text")));
    }
  }

  @Test
  void exportsAndImportsKeyStrings() throws Exception
  { Encryption36 other = new Encryption36();
    other.set_public_key(keys.get_public_key(2), 2);
    other.set_private_key(keys.get_private_key());
    assertEquals("text", other.decrypt(keys.encrypt("text")));
    assertEquals("text", keys.decrypt(other.encrypt("text")));
    // Format 2 and format 1 of the public key have the same length but differ in content, so the
    // argument selects a different encoding, not a different key.
    assertEquals(keys.get_public_key(2).length(), keys.get_public_key(1).length());
    assertNotEquals(keys.get_public_key(2), keys.get_public_key(1));

    // groups and pairs that the table does not hold
    assertTimeoutPreemptively(Duration.ofSeconds(20), () ->
    { assertThrows(Exception.class, () -> other.set_private_key("999"));
      assertThrows(Exception.class, () -> other.set_public_key("99aaa", 2));
    });
  }

  @Test
  void keepsLastFourOfCardNumber() throws Exception
  { String code = keys.get_encrypted_cc_number("abcd 1234 efgh 5678", "123");
    // Masking keeps only the last four characters of the account number and replaces each group
    // with four X.
    assertEquals("XXXX XXXX XXXX 5678", keys.get_masked_cc_acct_number(code));
    assertEquals("XXX", keys.get_masked_cc_cin_number(code));
    // The full decrypted value is the verification code put directly in front of the account
    // number, with no separator.
    assertEquals("123abcd 1234 efgh 5678", keys.get_decrypted_cc_number(code));
    assertEquals("abcd 1234 efgh 5678", keys.get_decrypted_cc_acct_number(code));
    assertEquals("123", keys.get_decrypted_cc_cin_number(code));

    code = keys.get_encrypted_cc_number("abcd 1234 efgh 5678");
    assertEquals("XXXX XXXX XXXX 5678", keys.get_masked_cc_number(code));
    assertEquals("abcd 1234 efgh 5678", keys.get_decrypted_cc_acct_number(code));
    // Without a verification code, decrypting that part gives "N/A" instead of an empty string.
    assertEquals("N/A", keys.get_decrypted_cc_cin_number(code));
  }

  // main reads the key pair from the files it names; they are written here only where none are there
  @Test
  void mainRunsTheCardNumberRoundTrip() throws Exception
  { File public_file  = new File("/home/exampleuser/www/java/public_key.txt");
    File private_file = new File("/home/exampleuser/www/java/private_key.txt");
    // Files are written only when neither exists; if either one is there, main reads whatever is
    // on disk as it is.
    boolean written = !public_file.exists() && !private_file.exists();
    if (written)
    { public_file.getParentFile().mkdirs();
      keys.write_key(public_file.getPath(), "w", "public");
      keys.write_key(private_file.getPath(), "w", "private");
    }
    try
    { String printed = MainOutput.of(() -> Encryption36.main(new String[0]));
      assertTrue(printed.contains("XXXX XXXX XXXX 5678"));
      assertTrue(printed.contains("123abcd 1234 efgh 5678"));
      // The leading line break requires the bare account number on its own line, apart from the
      // code-prefixed line, which also contains it.
      assertTrue(printed.contains("\nabcd 1234 efgh 5678"));
    }
    finally
    { if (written)
      { public_file.delete();
        private_file.delete();
      }
    }
  }
}
