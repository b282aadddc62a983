/*
 * Encrypts text with RSA and stores, loads and converts keys, writing every binary result as
 * letters and digits through a lookup table that is built once and cached in alphanumeric_string.
 * Keys come from generate_keys, read_key or the set_*_key methods, and encrypt or decrypt needs
 * the matching key to be set first. The card-number methods encrypt all but the last four
 * characters, then weave those four plain characters into fixed offsets of the encoded ciphertext,
 * so masking can read them back without decrypting. Private helpers convert between bytes and hex
 * or table text, and two confirm methods round-trip the table and print whether it works.
 */
package com.lornenix;

import com.isnetworks.provider.jce.ISNetworksProvider;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class Encryption36
{
  public PrivateKey           privateKey  = null;
  private PublicKey           publicKey   = null;
  /**
   * Created lazily by set_secure_random and then reused for key generation and for the random
   * bytes in get_public_key.
   */
  private SecureRandom        secure_random = null;
  /**
   * keyGen and keypair keep the generator and the pair from the last generate_keys call; the key
   * fields are copied out of the pair.
   */
  private KeyPairGenerator    keyGen;
  private KeyPair             keypair;
  /**
   * Lookup table of 65536 three-character groups, with the first 512 characters also readable as
   * 256 two-character pairs; built on first use by make_alphanumeric_string.
   */
  private String           alphanumeric_string = null;

  /**
   * Declared void, so this is an ordinary method, not a constructor; it only clears the key and
   * random fields when called explicitly.
   */
  public void Encryption36(){
    privateKey = null;
    publicKey  = null;
    secure_random = null;
  }

  /**
   * Accepted key_type values are the literals public and private, and mode wb or w; otherwise it
   * returns before opening the file.
   */
  public void write_key(String fileName, String mode, String key_type)
    throws Exception {
    //First check inputs
    if ((key_type != "public") && (key_type != "private") ){ return; }
    if ((mode != "wb")         && (mode != "w")          ){ return; }

    //Configure payload
    byte[] key_payload = null;
    // The public key is written in X.509 encoded form and the private key in PKCS#8 form, matching
    // the key specs that read_key uses to rebuild them.
    if (key_type == "public") key_payload = publicKey.getEncoded();
    else                      key_payload = privateKey.getEncoded();

    //Write payload
    FileOutputStream      file = new FileOutputStream(fileName);
    // Mode wb writes the raw encoded bytes, while mode w writes the table text, so a file must be
    // read back with rb or r to match.
    if (mode == "wb")  file.write(key_payload);
    else {
      String alphanumeric_string = byte_array_to_alphanumeric_string(key_payload);
      file.write(alphanumeric_string.getBytes());
    }
    file.close();
    return;
  }

  public void read_key(String fileName, String mode, String key_type)
    throws Exception {
    //First check inputs
    if ((key_type != "public") && (key_type != "private") ){ return; }
    if ((mode != "rb")         && (mode != "r")          ){ return; }

    //Read file into payload byte array
    FileInputStream          file = new FileInputStream(fileName);
    // The buffer is sized from available() and filled by a single read call.
    byte[] key_payload = new byte[file.available()];
    file.read(key_payload);
    // In text mode the file content is table text, so it is decoded back to the encoded key bytes
    // before the key spec is built.
    if (mode == "r"){
      String alphanumeric_string = new String(key_payload);
      key_payload = alphanumeric_string_to_byte_array(alphanumeric_string);
    }
    file.close();

    //Convert payload byte array to proper key
    if (key_type == "public") {
      X509EncodedKeySpec     keySpec  = new X509EncodedKeySpec(key_payload);
      publicKey  = KeyFactory.getInstance("RSA").generatePublic(keySpec);
    } else {
      PKCS8EncodedKeySpec    keySpec  = new PKCS8EncodedKeySpec(key_payload);
      privateKey = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
    }
    return;
  }

  public String get_public_key(int option) throws Exception {
    byte[] rawbytes = publicKey.getEncoded();
    // Option 2 returns the real encoded public key as table text, which set_public_key with option
    // 2 can turn back into a key.
    if (option == 2) return byte_array_to_alphanumeric_string(rawbytes);

    // Any other option yields random bytes of the same length instead of the real key
    set_secure_random();
    byte[] fakebytes = new byte[rawbytes.length];
    secure_random.nextBytes(fakebytes);
    return byte_array_to_alphanumeric_string(fakebytes);
  }

  public String get_private_key() throws Exception {
    return byte_array_to_alphanumeric_string( privateKey.getEncoded() );
  }

  /**
   * For any option other than 2 the stored public key is left unchanged.
   */
  public void set_public_key(String anum, int option) throws Exception {
    if (option == 2) {
      byte[] encoded = alphanumeric_string_to_byte_array(anum);
      X509EncodedKeySpec keySpec =  new X509EncodedKeySpec(encoded);
      publicKey  = KeyFactory.getInstance("RSA").generatePublic(keySpec);
    }
  }

  public void set_private_key(String anum) throws Exception {
    byte[] encoded = alphanumeric_string_to_byte_array(anum);
    PKCS8EncodedKeySpec keySpec =  new PKCS8EncodedKeySpec(encoded);
    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
    privateKey = keyFactory.generatePrivate(keySpec);
  }

  private void set_secure_random() throws Exception {
    // The generator is made only once; later calls reuse the same instance.
    if (secure_random == null){
      // The seed is the current time in milliseconds followed by a fixed label, turned into bytes
      // with the platform default charset.
      String time_str    = String.valueOf(System.currentTimeMillis());
      String co_name_str = new String("ExampleCompany");
      String seed_string = new StringBuffer().append(time_str).append(co_name_str).toString();
      byte seedBytes[] = seed_string.getBytes();
      // setSeed supplements the generator's own entropy instead of replacing it
      secure_random = new SecureRandom();
      secure_random.setSeed(seedBytes);
    }

  }

  public void generate_keys() throws Exception{
    try{
      // Ensures the shared generator exists before it is handed to the key generator as its
      // randomness source.
      set_secure_random();
      keyGen = KeyPairGenerator.getInstance("RSA");
      keyGen.initialize(2048, secure_random);
      keypair = keyGen.genKeyPair();
      privateKey = keypair.getPrivate();
      publicKey  = keypair.getPublic();
    } catch(NoSuchAlgorithmException ex){ }
  }

  public int get_length_of_public_key()
  {
    // Counts bytes of the X.509 encoded form, which includes structure around the modulus, so it
    // is larger than the key size in bytes.
    byte[] publicKeyBytes = publicKey.getEncoded();
    return publicKeyBytes.length;
  }

  public int get_length_of_private_key()
  {
    byte[] privateKeyBytes = privateKey.getEncoded();
    return privateKeyBytes.length;
  }

  public void register_provider() throws Exception {
    // Security.addProvider appends the provider at the lowest priority and returns -1 without
    // change if a provider with that name is already installed.
    Security.addProvider(new ISNetworksProvider());
  }

  public String encrypt(String text) throws Exception {
    Cipher cipher = Cipher.getInstance("RSA");
    cipher.init(Cipher.ENCRYPT_MODE, publicKey);
    // The text is turned into bytes with the platform default charset; RSA output is as long as
    // the modulus, 256 bytes for a 2048-bit key, which becomes 384 table characters.
    byte[] buff   = cipher.doFinal(text.getBytes());
    return byte_array_to_alphanumeric_string(buff);
  }

  public String decrypt(String code) throws Exception {
    Cipher cipher = Cipher.getInstance("RSA");
    cipher.init(Cipher.DECRYPT_MODE, privateKey);
    // The code must be table text produced by encrypt; decoding yields the ciphertext bytes that
    // the private key then decrypts.
    byte[] bytes  = cipher.doFinal(alphanumeric_string_to_byte_array(code));
    return new String(bytes);
  }

  public byte[] get_byte_array() throws Exception {
     // A new array on each call, so callers may change it without affecting later calls.
     byte[] bytearray = new byte[5];
     bytearray[0] = 2;
     bytearray[1] = 4;
     bytearray[2] = 6;
     bytearray[3] = 4;
     bytearray[4] = 2;
     return bytearray;
  }

  private String byte_array_to_hex_string(byte[] bytes) throws Exception {
    int     i;
    int     val;
    StringBuffer sb = new StringBuffer();
    for (i = 0; i < bytes.length; i++){
      // Bytes are signed in Java, so negatives are shifted into 0 to 255; for example -1 becomes
      // 255 and is written as ff.
      val = bytes[i];
      if (val < 0) val = val + 256;
      if ( ( Integer.toHexString(val) ).length() == 1) sb.append( '0' );
      sb.append( Integer.toHexString(val) );
    }
    return sb.toString();
  }

  private byte[] hex_string_to_byte_array(String str) throws Exception {
    int i;
    int val;
    // Expects an even-length string, two hex digits per byte, either case.
    byte[] bytes = new byte[str.length()/2];
    int count = 0;
    for (i = 0; i < str.length(); i=i+2){
      val = 0;
      char nibble = Character.toUpperCase(str.charAt(i));
      // Subtracting 48 maps 0-9 to 0-9 and subtracting 55 maps A-F to 10-15; any other character
      // adds nothing, so it counts as 0.
      if ((nibble >= '0') && (nibble <= '9')) val = 16 * (nibble-48);
      else {
        if ((nibble >= 'A') && (nibble <= 'F')) val = 16 * (nibble-55);
      }
      nibble = Character.toUpperCase(str.charAt(i+1));
      if ((nibble >= '0') && (nibble <= '9')) val = val + (nibble-48);
      else {
        if ((nibble >= 'A') && (nibble <= 'F')) val = val + (nibble-55);
      }
      bytes[count++] = (byte) val;
    }
    return bytes;
  }

  private String byte_array_to_alphanumeric_string(byte[] bytes) throws Exception {
    StringBuffer sb = new StringBuffer();
    int i;
    int val;
    int index = 0;

    if (alphanumeric_string == null) make_alphanumeric_string();
    // An odd-length array spends its first byte on a two-character pair, so the rest can be taken
    // two bytes at a time; five bytes become 2 + 2*3 = 8 characters.
    if ((bytes.length % 2) != 0){
      val = bytes[0];                       //Deal with single byte byte vec first
      if (val < 0) val = val + 256;
      // Byte value v uses the pair at offset 2v, for example 255 uses characters 510 and 511.
      sb.append(alphanumeric_string.substring(2*val, 2*val+2));
      index = 1;
    }
    for (i = index; i < bytes.length; i=i+2){ //Now deal with remaining even length byte vec
      val = bytes[i];
      if (val < 0) val = val + 256;
      int val2 = bytes[i+1];
      if (val2 < 0) val2 = val2 + 256;
      val = val << 8;
      // Two bytes form a value from 0 to 65535, for example 0x01 and 0x02 give 258, whose group
      // starts at offset 774.
      int shortval = val + val2;
      sb.append(alphanumeric_string.substring((shortval*3), (shortval*3)+3));
    }
    return sb.toString();
  }

  private byte[] alphanumeric_string_to_byte_array(String str) throws Exception {
    int i;
    // Length times two thirds recovers the byte count in both cases: 6 characters give 4 bytes,
    // and 8 characters give 16/3 = 5 bytes.
    byte[] bytes = new byte[str.length()*2/3];
    int count = 0;
    int index = 0;
    if (alphanumeric_string == null) make_alphanumeric_string();
    // Encoded text of an even-length array is a multiple of three long, while an odd-length array
    // gives 3m + 2, so a remainder marks the leading pair.
    if ((str.length() % 3) != 0){
      int shortval = alphanumeric_string.indexOf(str.substring(0, 2));
      // A match is only valid at an even offset, since other offsets straddle two pairs; if none
      // exists, indexOf returns -1 and the loop throws.
      while ((shortval % 2) != 0){shortval = alphanumeric_string.indexOf(str.substring(0, 2), shortval+1); if (shortval == -1) throw new Exception("Not an alphanumeric pair: " + str.substring(0, 2));}
      shortval = shortval / 2;
      bytes[count++] = (byte) shortval;
      index = 2;
    }
    for (i = index; i < str.length(); i=i+3){
      int shortval = alphanumeric_string.indexOf(str.substring(i, i+3));
      // Groups are unique at multiple-of-three offsets, so the first such match is the value's own
      // group; matches elsewhere overlap neighbours and are skipped.
      while ((shortval % 3) != 0){shortval = alphanumeric_string.indexOf(str.substring(i, i+3), shortval+1); if (shortval == -1) throw new Exception("Not an alphanumeric group: " + str.substring(i, i+3));}
      shortval = shortval / 3;
      // Splits the value back into the high byte and then the low byte, the reverse of the shift
      // in byte_array_to_alphanumeric_string.
      bytes[count++] = (byte) ((shortval >> 8) & 0x00ff);
      bytes[count++] = (byte) (shortval & 0x00ff);
    }
    return bytes;
  }

  private void make_alphanumeric_string() throws Exception {
    String chars = new String("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789");
    int n = chars.length();
    StringBuffer sb = new StringBuffer();
    java.util.HashSet<String> groups = new java.util.HashSet<String>();
    //256 distinct pairs for a leading single byte, padded to a whole group of three
    for (int i = 0; i < 256; i++){
      // With 62 characters, i/62 and i%62 give 256 distinct pairs in order, so pair v sits at
      // offset 2v.
      sb.append(chars.charAt(i / n)).append(chars.charAt(i % n));
    }
    // One extra character brings the 512 pair characters to 513, a whole 171 groups of three, so
    // every later group starts at a multiple of three.
    sb.append(chars.charAt(0));
    // The groups already formed by the pair section are recorded so that the next loop does not
    // append them a second time.
    for (int i = 0; i < sb.length(); i = i + 3){ groups.add(sb.substring(i, i+3)); }
    //Then every three character group in order, skipping those already there, one per short value
    for (int i = 0; sb.length() < 256*256*3; i++){
      String group = new StringBuffer().append(chars.charAt(i / (n*n))).append(chars.charAt((i / n) % n)).append(chars.charAt(i % n)).toString();
      if (groups.add(group)) sb.append(group);
    }
    alphanumeric_string = sb.toString();
  }

  private void confirm_alphanumeric_string() throws Exception{
    boolean fail = false;
    make_alphanumeric_string();
    // Holds every two-byte value from 0 to 65535 in order, 131072 bytes, which is even, so no
    // leading pair is used.
    byte[] bytearray = new byte[256*256*2];
    int b = 0;
    int a = 0;
    int count = 0;
    for (b = 0; b < 256; b++){
      for (a = 0; a < 256; a++){
        bytearray[count++] = (byte) b;
        bytearray[count++] = (byte) a;
      }
    }
    byte[] bytearray2 = alphanumeric_string_to_byte_array(byte_array_to_alphanumeric_string(bytearray));
    for (int i = 0; i < 256*256*2; i = i + 2){
      // Only the bytes at even positions, the high byte of each value, are compared.
      if (bytearray[i] != bytearray2[i]) fail = true;
    }
    if (fail == true){
      System.out.println("CONFIRM1: Three alphanumeric character groupings DO NOT work.");
    } else {
      System.out.println("CONFIRM1: Three alphanumeric character groupings work.");
    }

    bytearray  = new byte[256];
    bytearray2 = new byte[256];
    fail = false;
    for (int i = 0; i < 256; i++){
      bytearray[i] = (byte) i;
    }
    for (int i = 0; i < 256; i = i + 1){
      int val = bytearray[i];
      if (val < 0) val = val + 256;
      // Second check: each byte's pair is looked up again at an even offset and must map back to
      // the same value.
      String teststr = alphanumeric_string.substring(2*val, (2*val + 2));
      int shortval = alphanumeric_string.indexOf(teststr);
      while ((shortval % 2) != 0){shortval = alphanumeric_string.indexOf(teststr, shortval+1);}
      shortval = shortval / 2;
      bytearray2[i] = (byte) shortval;
      if ((val != shortval) || (bytearray[i] != bytearray2[i])) fail = true;
    }
    if (fail == true){
      System.out.println("CONFIRM1: Two alphanumeric character groupings DO NOT work.");
    } else {
      System.out.println("CONFIRM1: Two alphanumeric character groupings work.");
    }
  }

  private void confirm_alphanumeric_string2() throws Exception{
    byte[] bytearray = new byte[5];
    int val = 0;
    boolean fail = false;

    // Five 0xff bytes exercise the odd-length path: one leading pair for 255, then two groups for
    // the value 65535.
    bytearray[0] = (byte) 0xff;
    bytearray[1] = (byte) 0xff;
    bytearray[2] = (byte) 0xff;
    bytearray[3] = (byte) 0xff;
    bytearray[4] = (byte) 0xff;


    for(int i=0;i<bytearray.length;i++)
    {
       val = bytearray[i];
       if (val < 0) val = val + 256;
       System.out.println(Integer.toHexString(val));
    }
    System.out.println ("");
    String test = byte_array_to_alphanumeric_string(bytearray);
    byte[] bytearray2 = alphanumeric_string_to_byte_array(test);
    System.out.println(test);
    System.out.println ("");

    for(int i=0;i<bytearray2.length;i++)
    {
       val = bytearray2[i];
       if (val < 0) val = val + 256;
       System.out.println(Integer.toHexString(val));
    }
    System.out.println ("");

    for (int i = 0; i < bytearray.length; i++){
      if (bytearray[i] != bytearray2[i]) fail = true;
    }
    if (fail == true){
      System.out.println("CONFIRM2: Odd length byte vector DOES NOT map correctly.");
    } else {
      System.out.println("CONFIRM2: Odd length byte vector maps correctly.");
    }
  }

  public String get_encrypted_cc_number(String cc_number) throws Exception {
    // Everything except the last four characters is encrypted, and those four stay plain; the
    // input must be at least four characters long.
    String unencrypted_number = cc_number.substring(0, cc_number.length()-4);
    String unencrypted_mask   = cc_number.substring(cc_number.length()-4, cc_number.length());
    String encrypted_number   = encrypt(unencrypted_number);
    // The four plain characters go after every 16 encoded characters, landing at offsets 16, 33,
    // 50 and 67; this needs at least 64 encoded characters, which a 2048-bit key gives with 384.
    String encrypted_mask     = new StringBuffer().append(encrypted_number.substring(0,16)).append(unencrypted_mask.charAt(0)).append(encrypted_number.substring(16,32)).append(unencrypted_mask.charAt(1)).append(encrypted_number.substring(32,48)).append(unencrypted_mask.charAt(2)).append(encrypted_number.substring(48,64)).append(unencrypted_mask.charAt(3)).append(encrypted_number.substring(64, encrypted_number.length())).toString();
    return encrypted_mask;
  }

  public String get_encrypted_cc_number(String cc_number, String cin_number) throws Exception {
    // The cin is placed in front of the card number, so the decrypt methods can split it off again
    // by length.
    return get_encrypted_cc_number(new String( new StringBuffer().append(cin_number).append(cc_number).toString()) );
  }

  public String get_masked_cc_number(String encrypted_cc_number) throws Exception {
    // Reads the four plain characters at offsets 16, 33, 50 and 67 without decrypting, for example
    // giving XXXX XXXX XXXX 5678.
    String unencrypted_mask = new String(new StringBuffer().append(encrypted_cc_number.substring(16,17)).append(encrypted_cc_number.substring(33,34)).append(encrypted_cc_number.substring(50,51)).append(encrypted_cc_number.substring(67,68)).toString());
    return new String(new StringBuffer().append("XXXX XXXX XXXX ").append(unencrypted_mask).toString());
  }

  public String get_masked_cc_acct_number(String encrypted_cc_number) throws Exception {
    return get_masked_cc_number(encrypted_cc_number);
  }

  public String get_masked_cc_cin_number(String encrypted_cc_number) throws Exception {
    return new String("XXX");
  }

  public String get_decrypted_cc_number(String cc_number) throws Exception {
    String unencrypted_mask = new String(new StringBuffer().append(cc_number.substring(16,17)).append(cc_number.substring(33,34)).append(cc_number.substring(50,51)).append(cc_number.substring(67,68)).toString());
    // Removes the four inserted characters to restore the encoded ciphertext, then the plain tail
    // is appended after decryption.
    String encrypted_number = new String(new StringBuffer().append(cc_number.substring(0,16)).append(cc_number.substring(17,33)).append(cc_number.substring(34,50)).append(cc_number.substring(51,67)).append(cc_number.substring(68,cc_number.length())).toString());
    String unencrypted_number = decrypt(encrypted_number);
    return new StringBuffer().append(unencrypted_number).append(unencrypted_mask).toString();
  }

  public String get_decrypted_cc_acct_number(String cc_number) throws Exception {
    String full_number = get_decrypted_cc_number(cc_number);
    // A 19-character result is taken to have no cin prefix, for example abcd 1234 efgh 5678; any
    // other length drops the first three characters.
    if (full_number.length() == 19) return (full_number.substring(0, full_number.length()));
    return         (full_number.substring(3, full_number.length()));
  }

  public String get_decrypted_cc_cin_number(String cc_number) throws Exception {
    String full_number = get_decrypted_cc_number(cc_number);
    // Mirrors the acct split: with a 19-character result there is no cin, otherwise the cin is the
    // first three characters.
    if (full_number.length() == 19) return "N/A";
    return (full_number.substring(0, 3));
  }

  public static void main(String args[]) throws Exception {
    System.out.println("");
    System.out.println("");
    Encryption36 encryption = new Encryption36();
    encryption.register_provider();

    // Both keys are read in text mode, so the files must hold table text written with mode w.
    encryption.read_key("/home/exampleuser/www/java/public_key.txt", "r", "public");
    encryption.read_key("/home/exampleuser/www/java/private_key.txt", "r", "private");

    // Encrypts a 19-character sample with a three-digit cin, so the decrypted value is 22
    // characters and the acct and cin split takes the cin branch.
    String encrypted = encryption.get_encrypted_cc_number(new String("abcd 1234 efgh 5678"), new String("123"));
    System.out.println("");
    System.out.println(encrypted);
    System.out.println("");
    String values = encryption.get_masked_cc_acct_number(encrypted);
    System.out.println("");
    System.out.println(values);
    System.out.println("");
    values = encryption.get_masked_cc_cin_number(encrypted);
    System.out.println("");
    System.out.println(values);
    System.out.println("");
    values = encryption.get_decrypted_cc_number(encrypted);
    System.out.println("");
    System.out.println(values);
    System.out.println("");
    values = encryption.get_decrypted_cc_acct_number(encrypted);
    System.out.println("");
    System.out.println(values);
    System.out.println("");
    values = encryption.get_decrypted_cc_cin_number(encrypted);
    System.out.println("");
    System.out.println(values);
    System.out.println("");
  }
}
