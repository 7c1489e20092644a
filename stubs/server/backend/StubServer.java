/*
 * Replacement for the app's SOAP back end (OtherService.asmx, AppService.asmx), which can't be had
 * here: a JDK HTTP server on 127.0.0.1 with real state, started from data.properties beside it.
 * It checks the retailer's MOBILENO + SMSPWD, computes charges, refuses what the balance can't
 * cover, deducts and records payments and transfers, and reports them by date. STCODE 0 is
 * success, 2 a refusal. The OTPs it "sends" by SMS are printed and kept for sentOtp().
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

    /**
     * Day and month take one or two digits when FDT and TDT are parsed, so a report request can
     * send them without leading zeros.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("d/M/yyyy");
    /**
     * Timestamps in replies (TRNDATE and a report row's TD) always have two-digit day, month and
     * time parts.
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    /**
     * Matches one flat element whose text has no "<", with the back-reference making the closing
     * tag match the opening one; a wrapper element that holds other elements never matches as a
     * whole, so only its leaf fields are collected.
     */
    private static final Pattern FIELD = Pattern.compile("<(\\w+)>([^<]*)</\\1>");

    /**
     * A sender stays unverified until DMRCEO accepts its OTP; senders seeded from the data start
     * verified, and recipients are kept in the order their keys were read.
     */
    private static class Sender {
        String name;
        boolean verified;
        final Map<String, String[]> recipients = new LinkedHashMap<>();
    }

    private final Properties data;
    private final HttpServer http;
    private final Random random = new Random();
    /**
     * Starts at retailer.balance and only ever falls, by amount plus fee, on each JJUTR or DMRTR
     * that succeeds.
     */
    private double balance;
    /**
     * One counter serves transaction ids, UPI ids and OTP references; every use increments it, so
     * no two of these values repeat within one server.
     */
    private int nextId = 1001;
    private final Map<String, String> payees = new HashMap<>();
    /**
     * Each row is {time, UPI ID, amount, fee, balance before, balance after, transaction id, bank
     * ref}; report reads the rows by these indexes.
     */
    private final List<Object[]> upiPayments = new ArrayList<>();
    private final Map<String, Sender> senders = new HashMap<>();
    /**
     * Keyed by the sender's mobile no for an enrolment OTP, or by the OTP reference for a transfer
     * OTP.
     */
    private final Map<String, String> otps = new HashMap<>();

    /** The starting data of data.properties, for a run to start the server with or to change first. */
    public static Properties startingData() throws IOException {
        Properties data = new Properties();
        // The path is relative to the working directory, so this only finds the file when the run
        // starts at the project's root.
        try (Reader in = new InputStreamReader(new FileInputStream("stubs/server/backend/data.properties"), StandardCharsets.UTF_8)) {
            data.load(in);
        }
        return data;
    }

    public StubServer(Properties data) throws IOException {
        this.data = data;
        balance = Double.parseDouble(data.getProperty("retailer.balance"));
        // The key is split into at most three parts, so "recipient.<mobile>.<rid>" gives the
        // sender's mobile no in name[1] and the recipient id in name[2].
        for (String key : data.stringPropertyNames()) {
            String[] parts = data.getProperty(key).split("\\|");
            String[] name = key.split("\\.", 3);
            if (key.startsWith("payee.")) {
                payees.put(key.substring(6), data.getProperty(key));
            } else if (key.startsWith("upi.")) {
                // A upi.* value is "days ago|UPI ID|amount"; seeded payments deduct nothing, so
                // their balances before and after both equal the starting balance.
                LocalDateTime when = LocalDateTime.now().minusDays(Integer.parseInt(parts[0]));
                double amount = Double.parseDouble(parts[2]);
                upiPayments.add(new Object[]{when, parts[1], amount, charge(amount), balance, balance, "UPI" + nextId++, bankRef()});
            } else if (key.startsWith("sender.")) {
                sender(name[1]).name = parts[0];
                sender(name[1]).verified = true;
            } else if (key.startsWith("recipient.")) {
                // A recipient whose sender has no sender.* key creates an unverified sender with
                // no name, so transfers to it are refused.
                sender(name[1]).recipients.put(name[2], parts);
            }
        }
        // Port 0 lets the system pick a free port, which baseUrl reads back after binding; backlog
        // 0 takes the system default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A single context at "/" sends every path to handle, so both services and any other path
        // get the same answers.
        http.createContext("/", this::handle);
        http.start();
    }

    private Sender sender(String mobile) {
        return senders.computeIfAbsent(mobile, m -> new Sender());
    }

    /** The base URL that the app's AppSettings takes: the services are below it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/mRechargeWSA/";
    }

    public void stop() {
        // Stops at once, without waiting for exchanges still in progress.
        http.stop(0);
    }

    /** The OTP last sent by SMS for a sender's mobile no or a transfer's OTP reference. */
    public synchronized String sentOtp(String key) {
        return otps.get(key);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The method is the first element inside the body, as BasePage's envelope writes it.
        Matcher method = Pattern.compile("<soap12:Body><(\\w+)").matcher(body);
        // Greedy across lines, so it takes everything up to the last closing sRequest tag.
        Matcher param = Pattern.compile("<sRequest>(.*)</sRequest>", Pattern.DOTALL).matcher(body);
        String reply;
        int status = 200;
        if (!exchange.getRequestMethod().equals("POST") || !method.find() || !param.find()) {
            status = 400;
            reply = "Bad SOAP request";
        } else {
            Map<String, String> request = new HashMap<>();
            // The client encodes the whole request once, so one unescape restores the XML, and
            // each field's text is unescaped again to undo any encoding inside values.
            Matcher field = FIELD.matcher(unescape(param.group(1)));
            while (field.find()) {
                request.put(field.group(1), unescape(field.group(2)));
            }
            String json;
            try {
                // Wrapped under MRRESP because BasePage.replyOf reads its answer from that key.
                json = new JSONObject().put("MRRESP", answer(request)).toString();
            } catch (JSONException e) {
                throw new IOException(e);
            }
            String name = method.group(1);
            reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">"
                    + "<soap:Body><" + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>"
                    + json.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    + "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
        // The length is known in advance, so the reply goes out with a fixed Content-Length.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * "&amp;" is replaced last, so each call undoes only one level: "&amp;lt;" becomes "&lt;", not
     * "<".
     */
    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&apos;", "'").replace("&amp;", "&");
    }

    /**
     * STCODE is 0 for success, 2 for a refusal and 1 only for a DMRCV whose sender is not
     * registered; STMSG may be a string, an object or an array.
     */
    private static JSONObject reply(int code, Object message) throws JSONException {
        return new JSONObject().put("STCODE", code).put("STMSG", message);
    }

    /**
     * Locale.ROOT keeps the decimal point a dot whatever the machine's locale, e.g. 12.5 gives
     * "12.50".
     */
    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * The greater of the minimum and the percentage: with charge.percent 1 and charge.minimum 10,
     * 500 costs max(10, 5) = 10 and 2000 costs 20.
     */
    private double charge(double amount) {
        double percent = Double.parseDouble(data.getProperty("charge.percent"));
        return Math.max(Double.parseDouble(data.getProperty("charge.minimum")), amount * percent / 100);
    }

    /**
     * Synchronized together with sentOtp, so a test thread reading an OTP sees the map as the
     * handler thread left it.
     */
    private synchronized JSONObject answer(Map<String, String> request) throws JSONException {
        if (!data.getProperty("retailer.mobile").equals(request.get("MOBILENO"))
                || !data.getProperty("retailer.smspwd").equals(request.get("SMSPWD"))) {
            return reply(2, "Invalid Mobile No or SMS Password");
        }
        // A missing REQTYPE becomes "null" and ends as an unknown request.
        String type = String.valueOf(request.get("REQTYPE"));
        if (type.equals("JJTRP")) {
            return report(request);
        }
        if (type.equals("DMRCV") || type.equals("DMRCE") || type.equals("DMRCEO")) {
            return senderRequest(type, request);
        }
        // The rest move money: JJUVR, JJUGTC, JJUTR to a UPI ID, DMRTC, DMRTR to a recipient.
        String payee;
        String[] recipient = null;
        if (type.startsWith("JJU")) {
            payee = payees.get(request.get("UPIID"));
            if (payee == null) {
                return reply(2, "Invalid UPI ID");
            }
        } else if (type.equals("DMRTC") || type.equals("DMRTR")) {
            Sender sender = senders.get(request.get("CUSTOMERNO"));
            // Only a verified sender's recipients can be paid.
            recipient = sender == null || !sender.verified ? null : sender.recipients.get(request.get("RID"));
            if (recipient == null) {
                return reply(2, "Invalid Sender or Recipient");
            }
            payee = recipient[0];
        } else {
            return reply(2, "Unknown request " + type);
        }
        double amount;
        try {
            // A missing or unparsable AMT counts as 0 and is refused as an invalid amount.
            amount = Double.parseDouble(request.get("AMT"));
        } catch (RuntimeException e) {
            amount = 0;
        }
        if (amount <= 0) {
            return reply(2, "Invalid Amount");
        }
        // Verifying a UPI ID returns the payee's name before any fee or balance check.
        if (type.equals("JJUVR")) {
            return reply(0, payee);
        }
        double fee = charge(amount);
        // Spending the whole balance is allowed: with a balance of 1000, 990 plus a fee of 10
        // passes and leaves 0.
        if (amount + fee > balance) {
            return reply(2, "Insufficient Balance");
        }
        // Only quotes the fee; no money moves and nothing is recorded.
        if (type.equals("JJUGTC")) {
            return reply(0, money(fee));
        }
        if (type.equals("DMRTC")) {
            String otpRef = "";
            // SPTP "2" is the OTP-confirming provider: a reference is made and an OTP sent to the
            // customer's mobile no; otherwise OTPREF is empty and DMRTR checks no OTP.
            if ("2".equals(request.get("SPTP"))) {
                otpRef = "REF" + nextId++;
                sendOtp(otpRef, request.get("CUSTOMERNO"));
            }
            return reply(0, money(fee)).put("OTPREF", otpRef);
        }
        String otpRef = request.get("OTPREF");
        // remove makes each reference usable once, even when the OTP given is wrong.
        if (type.equals("DMRTR") && otpRef != null && !otpRef.isEmpty()
                && !String.valueOf(otps.remove(otpRef)).equals(request.get("OTP"))) {
            return reply(2, "Invalid OTP");
        }
        LocalDateTime now = LocalDateTime.now();
        String id = String.valueOf(nextId++);
        String bankRef = bankRef();
        // Deducted before recording, so the JJUTR row rebuilds the balance before as balance +
        // amount + fee.
        balance -= amount + fee;
        if (type.equals("JJUTR")) {
            upiPayments.add(new Object[]{now, request.get("UPIID"), amount, fee, balance + amount + fee, balance, "UPI" + id, bankRef});
            return reply(0, "Transaction Successful. UTR : " + bankRef).put("BALANCE", money(balance));
        }
        // DMRTR transfers are not added to upiPayments, so the report lists UPI payments only.
        return reply(0, "Transaction Successful").put("TRNID", id).put("BANKREF", bankRef)
                .put("TRNDATE", now.format(STAMP)).put("STATUS", "SUCCESS").put("BALANCE", money(balance));
    }

    /** JJTRP: the UPI payments of FDT to TDT (d/M/yyyy); one comes as an object, several as an array. */
    private JSONObject report(Map<String, String> request) throws JSONException {
        LocalDate from, to;
        try {
            from = LocalDate.parse(request.get("FDT"), DAY);
            to = LocalDate.parse(request.get("TDT"), DAY);
        } catch (RuntimeException e) {
            return reply(2, "Invalid Date");
        }
        JSONArray rows = new JSONArray();
        for (Object[] payment : upiPayments) {
            LocalDate day = ((LocalDateTime) payment[0]).toLocalDate();
            // Both ends are inclusive.
            if (!day.isBefore(from) && !day.isAfter(to)) {
                String upi = (String) payment[1];
                // BN is looked up from payees when the report runs.
                rows.put(new JSONObject().put("TID", payment[6]).put("TD", ((LocalDateTime) payment[0]).format(STAMP))
                        .put("BN", payees.get(upi)).put("UPI", upi).put("UTR", payment[7])
                        .put("AMT", money((Double) payment[2])).put("FEE", money((Double) payment[3]))
                        .put("ST", "SUCCESS").put("STC", "0").put("REM", "")
                        .put("RTDP", money((Double) payment[4])).put("RTDR", money((Double) payment[5])));
            }
        }
        // No rows give an empty array, one row a bare object, several an array.
        return reply(0, rows.length() == 1 ? rows.get(0) : rows);
    }

    /** DMRCV looks a sender up, DMRCE enrols one (with an OTP or not), DMRCEO checks the enrolment OTP. */
    private JSONObject senderRequest(String type, Map<String, String> request) throws JSONException {
        String mobile = String.valueOf(request.get("CUSTOMERNO"));
        Sender sender = senders.get(mobile);
        if (type.equals("DMRCE")) {
            // An unverified sender can enrol again, which overwrites the name and sends a new OTP.
            if (sender != null && sender.verified) {
                return reply(2, "Sender already registered");
            }
            sender = sender(mobile);
            sender.name = request.get("FNAME") + " " + request.get("LNAME");
            // Only dmr.otp "1" makes enrolment wait for an OTP; any other value or none verifies
            // at once.
            sender.verified = !"1".equals(data.getProperty("dmr.otp"));
            if (!sender.verified) {
                sendOtp(mobile, mobile);
                return reply(0, "OTP sent to " + mobile).put("OTPREQ", 1);
            }
            return reply(0, "Sender registered successfully").put("OTPREQ", 0);
        }
        if (type.equals("DMRCEO")) {
            if (sender == null || !String.valueOf(otps.get(mobile)).equals(request.get("OTP"))) {
                return reply(2, "Invalid OTP");
            }
            // The OTP is removed only on success, so a wrong one can be retried.
            otps.remove(mobile);
            sender.verified = true;
            return reply(0, "Sender verified");
        }
        if (sender == null || !sender.verified) {
            return reply(1, "Sender not registered");
        }
        JSONArray recipients = new JSONArray();
        for (Map.Entry<String, String[]> entry : sender.recipients.entrySet()) {
            String[] r = entry.getValue();
            // The recipient's value must hold at least four "|"-separated parts: name, bank,
            // account no and mobile no.
            recipients.put(new JSONObject().put("RID", entry.getKey()).put("RNAME", r[0]).put("BANK", r[1])
                    .put("ACNO", r[2]).put("MOB", r[3]));
        }
        return reply(0, sender.name).put("RECIPIENTS", recipients);
    }

    private String bankRef() {
        // Always twelve digits: 100000000000 plus a value below 900000000 stays at or below
        // 100899999999.
        return String.valueOf(100000000000L + random.nextInt(900000000));
    }

    private void sendOtp(String key, String mobile) {
        // Six digits, from 100000 to 999999.
        String otp = String.valueOf(100000 + random.nextInt(900000));
        otps.put(key, otp);
        System.out.println("SMS to " + mobile + ": your OTP is " + otp);
    }
}
