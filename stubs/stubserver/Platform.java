/*
 * Stand-in for the platform's server, which can't be had here: the in-memory state of the replacement used
 * for local runs and tests (users, accounts, bank cards, projects, orders and their repayment, fund records,
 * red envelopes and coupons, wallet and fixed-term savings, sign-ins, feedback, invites) and the answer to
 * each endpoint, computed from the requests and from the catalogue (stubserver/catalogue.json).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

/**
 * All state lives in memory and is lost when the process ends. Each run starts with no members,
 * and catalogue.json supplies the projects, banks, banners, news and configuration.
 */
class Platform {

	static final String UNLOGIN = "用户未登录";
	static final BigDecimal ZERO = new BigDecimal("0.00");
	static final BigDecimal HUNDRED = new BigDecimal("100");
	static final BigDecimal YEAR_DAYS = new BigDecimal("365");
	static final ZoneOffset ZONE = ZoneOffset.ofHours(8);
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final long SESSION_IDLE = 30L * 60 * 1000;
	static final int MAX_LOGIN_FAILURES = 5;

	/** What an endpoint answers: status "0" is success. */
	static final class Answer {
		String status = "0";
		String message = "成功";
		Object data;
		String token;
		boolean found = true;
	}

	static final class Member {
		String phone, password, tradePassword, name, identity, referee, created;
		int failures;
		boolean locked;
		BigDecimal balance = ZERO, withdrawFrozen = ZERO, interestReceived = ZERO, inviteMoney = ZERO;
		BigDecimal wallet = ZERO, walletWithdrawFrozen = ZERO, walletInterest = ZERO, walletLast = ZERO;
		String walletNext, walletLastDate;
		BigDecimal fcInterest = ZERO;
		String refereeReward;
		Card card, pendingCard;
		String pendingCardCode, pendingName, pendingIdentity;
		final List<Order> orders = new ArrayList<Order>();
		final List<Coupon> coupons = new ArrayList<Coupon>();
		final List<Fund> funds = new ArrayList<Fund>();
		final List<WalletRec> walletRecs = new ArrayList<WalletRec>();
		final List<FcHolding> fcs = new ArrayList<FcHolding>();
		final TreeMap<String, String> signIns = new TreeMap<String, String>();
		final List<String> activities = new ArrayList<String>();
		final List<String> feedback = new ArrayList<String>();
	}

	static final class Card {
		String cardNo, code, bankName, icon, tel, singleUpperLimit, dayUpperLimit, minAmount;
		int status;
	}

	static final class Project {
		long id, saleTime;
		String blockId, title, categoryDesc, repaymentTypeName, brief, repayment, borrower, pledge, pledgeImage,
				contractImage, otherImage, endDate;
		int businessType, amount, unitAmount, duration, maxPerUser;
		boolean newbie;
		double transferRate, promotionRate;
		JsonArray labels, ladder;
		final List<Record> records = new ArrayList<Record>();
	}

	static final class Record {
		String mobile, time;
		int amount;
	}

	static final class Order {
		String orderNo, created, endDate, repaidDate, title, status = "ING";
		long debtId;
		int days;
		double rate, couponRate;
		int couponDays;
		boolean newbie;
		BigDecimal amount, interest, redDiscount = ZERO;
	}

	static final class Coupon {
		long id;
		String kind, name, created, expire, usedTime, activityCode, encryptId, orderNo;
		BigDecimal discount = ZERO, minInvest = ZERO;
		double rate;
		int useDays;
		boolean used;
	}

	static final class Fund {
		long id;
		String time, flag, typeDesc, orderNo, remark;
		BigDecimal amount, balance, fee = ZERO;
		int status = 2; // 2 done, 1 in progress, as the money records show it
	}

	static final class WalletRec {
		int type, payType, channel, status = 2;
		BigDecimal amount;
		String time;
	}

	static final class FcHolding {
		String orderNo, created, endDate, rewardRate;
		int duration, payType;
		BigDecimal payAmount, interest;
		boolean settled;
	}

	static final class Pending {
		String no, phone, kind, code;
		BigDecimal money, cardPart = ZERO;
		Map<String, String> params;
	}

	static final class Session {
		String phone;
		long lastUsed;
	}

	private final JsonObject catalogue;
	private final JsonObject config;
	private final List<Project> projects = new ArrayList<Project>();
	private final Map<String, Member> members = new LinkedHashMap<String, Member>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, String> lastSent = new HashMap<String, String>();
	private final Map<String, Pending> pendings = new HashMap<String, Pending>();
	private final Random random = new SecureRandom();
	private long nextId = 1;
	private int dayOffset;

	Platform() {
		InputStream in = Platform.class.getClassLoader().getResourceAsStream("stubserver/catalogue.json");
		if (in == null) {
			throw new IllegalStateException("stubserver/catalogue.json is not on the class path");
		}
		try {
			catalogue = JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
			in.close();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		config = catalogue.getAsJsonObject("config");
		long start = System.currentTimeMillis();
		for (JsonElement e : catalogue.getAsJsonArray("projects")) {
			JsonObject o = e.getAsJsonObject();
			Project p = new Project();
			p.id = o.get("id").getAsLong();
			p.blockId = str(o, "blockId");
			p.title = str(o, "title");
			p.categoryDesc = str(o, "categoryDesc");
			p.repaymentTypeName = str(o, "repaymentTypeName");
			p.brief = str(o, "brief");
			p.repayment = str(o, "repayment");
			p.borrower = str(o, "borrower");
			p.pledge = str(o, "pledge");
			p.pledgeImage = str(o, "pledgeImage");
			p.contractImage = str(o, "contractImage");
			p.otherImage = str(o, "otherImage");
			p.businessType = o.get("businessType").getAsInt();
			p.amount = o.get("amount").getAsInt();
			p.unitAmount = o.get("unitAmount").getAsInt();
			p.duration = o.get("duration").getAsInt();
			p.maxPerUser = o.has("maxInvestAmount") ? o.get("maxInvestAmount").getAsInt() : 0;
			p.newbie = o.has("newbie") && o.get("newbie").getAsBoolean();
			p.transferRate = o.get("transferRate").getAsDouble();
			p.promotionRate = o.get("promotionRate").getAsDouble();
			p.labels = o.has("labelList") ? o.getAsJsonArray("labelList") : new JsonArray();
			p.ladder = o.has("rateLadderList") ? o.getAsJsonArray("rateLadderList") : null;
			p.saleTime = start - o.get("saleHoursAgo").getAsLong() * 3600000L;
			p.endDate = day(p.saleTime).plusDays(p.duration).format(DATE);
			for (JsonElement r : o.getAsJsonArray("records")) {
				Record rec = new Record();
				rec.mobile = str(r.getAsJsonObject(), "mobile");
				rec.amount = r.getAsJsonObject().get("amount").getAsInt();
				rec.time = time(start - r.getAsJsonObject().get("hoursAgo").getAsLong() * 3600000L);
				p.records.add(rec);
			}
			projects.add(p);
		}
	}

	synchronized String lastSmsCode(String phone) {
		return lastSent.get(phone);
	}

	synchronized List<String> feedbackOf(String phone) {
		Member m = members.get(phone);
		return m == null ? new ArrayList<String>() : new ArrayList<String>(m.feedback);
	}

	synchronized Answer handle(String path, String method, Map<String, String> p, String token) {
		Member m = member(token);
		if (m != null) {
			settle(m);
		}
		switch (path) {
		// common
		case "common/login.do":
			return login(p);
		case "common/register.do":
			return register(p);
		case "common/logout.do":
			if (token != null) {
				sessions.remove(token);
			}
			return ok(null);
		case "common/user/exist.do":
			return members.containsKey(p.get("username")) ? ok(null) : fail("用户不存在");
		case "common/sendMoibleSms.do":
			return sendSms(p);
		case "common/findUserPwd.do":
			return findUserPwd(p);
		case "common/getConfigureData":
			return configure(p);
		case "common/getServerTime":
			return ok(String.valueOf(System.currentTimeMillis()));
		case "common/getVersion.do":
			return version(p);
		case "common/platform_data":
			return platformData();
		case "common/getHomePage":
			return homePage(m);
		case "common/queryBannerPage":
			return bannerPage(p, false);
		case "common/banner_page":
			return bannerPage(p, true);
		case "common/queryNewsPage.do":
			return newsPage(p);
		case "common/queryNewsInfo.do":
			return newsInfo(p);
		case "common/searchBankInfo":
			return searchBank(p);
		case "generalize/activate.do":
			return ok(null);
		// projects
		case "debt/queryDebtPage.do":
			return debtPage(p, m);
		case "debt/queryBlockTO.do":
			return blocks(m, false);
		case "debt/queryHomeDebtList":
			return blocks(m, true);
		case "debt/queryDebtInfo.do":
			return debtInfo(p, m);
		case "debt/queryDebtInvestPage.do":
			return debtRecords(p);
		case "wallet/rateList.do":
			return rateList(p);
		case "member/supportBankList.do":
			return supportBanks();
		case "fc/info":
			return fcInfo(m);
		case "activity/red_envelope/total_template_amount":
			return ok(giftsTotal(catalogue.getAsJsonArray("registerGifts")).stripTrailingZeros().toPlainString());
		default:
			break;
		}
		if (!known(path)) {
			Answer a = fail("接口不存在");
			a.found = false;
			return a;
		}
		if (m == null) {
			return fail(UNLOGIN);
		}
		switch (path) {
		case "user/queryUserInfo.do":
			return ok(userData(m));
		case "user/updateUserPwd.do":
			return updateUserPwd(m, p);
		case "user/saveUserFeedBack.do":
			return feedback(m, p);
		case "user/inviteList.do":
			return inviteList(m);
		case "user/safety/tradePasswordExists.do":
			return m.tradePassword != null ? ok(null) : fail("未设置交易密码");
		case "user/safety/setTradePassword.do":
			return setTradePassword(m, p);
		case "user/safety/checkTradePassword.do":
			return checkTradePassword(m, p.get("tradePassword"));
		case "user/safety/resetTradePassword.do":
			return resetTradePassword(m, p);
		case "user/safety/forgetTradePassword.do":
			return forgetTradePassword(m, p);
		case "member/bankCard.do":
			return bankCard(m);
		case "member/bingCardstep1.do":
			return bindCard1(m, p);
		case "member/bingCardstep2.do":
			return bindCard2(m, p);
		case "member/recharge/step1.do":
			return recharge1(m, p);
		case "member/recharge/step2.do":
			return payStep2(m, p, "orderNo");
		case "user/account/recharge.do":
			return recharge(m, p);
		case "user/account/withdraw.do":
			return withdraw(m, p);
		case "user/account/queryAccountInfo.do":
			return ok(accountData(m));
		case "user/account/queryFundPage.do":
			return fundPage(m, p, null);
		case "user/account/rechargeLog.do":
			return fundPage(m, p, "recharge");
		case "user/account/withDrawLog.do":
			return fundPage(m, p, "withdraw");
		case "user/account/proPdf.do":
			return contract(m, p);
		case "user/order/invest.do":
			return invest(m, p);
		case "user/order/investStep1.do":
			return investStep1(m, p);
		case "user/order/investStep2.do":
			return payStep2(m, p, "payOrderNo");
		case "user/order/queryOrderPage.do":
		case "user/order/queryInvestPage.do":
			return orderPage(m, p, p.get("status"));
		case "user/order/queryInvestInfo.do":
			return investInfo(m, p);
		case "user/order/queryRepayInvest":
			return repaidToday(m);
		case "user/redEnvelope/list.do":
			return couponPage(m, p, "RED");
		case "user/interestCoupon/list":
			return couponPage(m, p, "COUPON");
		case "user/redEnvelope/screen.do":
			return couponScreen(m, p, "RED");
		case "user/interestCoupon/screen.do":
			return couponScreen(m, p, "COUPON");
		case "activity/coupon":
			return couponCount(m);
		case "activity/sign_in":
			return "PUT".equals(method) ? signIn(m) : signInList(m, p);
		case "activity/sign_in/continuousTimes":
			return ok(String.valueOf(streak(m)));
		case "activity/sign_in/is_sign_in":
			return ok(String.valueOf(m.signIns.containsKey(today())));
		case "activity/red_envelope/total_amount":
			return activityTotal(m, p);
		case "activity/red_envelope/provide_invest_redenvelope":
			return provideActivityRed(m, p);
		case "activity/red_envelope/share_list":
			return shareList(m);
		case "wallet/info.do":
			return walletInfo(m);
		case "wallet/trading_record":
			return walletRecords(m, p);
		case "wallet/transferIn/step1.do":
			return walletIn1(m, p);
		case "wallet/transferIn/step2.do":
			return payStep2(m, p, "payOrderNo");
		case "wallet/transferOut":
			return walletOut(m, p);
		case "fc/investStep1":
			return fcInvest1(m, p);
		case "fc/investStep2":
			return payStep2(m, p, "payOrderNo");
		case "fc/record":
			return fcRecords(m, p);
		default:
			Answer a = fail("接口不存在");
			a.found = false;
			return a;
		}
	}

	private static boolean known(String path) {
		return path.startsWith("user/") || path.startsWith("member/") || path.startsWith("activity/")
				|| path.startsWith("wallet/") || path.startsWith("fc/");
	}

	// ---------------------------------------------------------------- users, sessions, SMS

	private Member member(String token) {
		if (token == null || token.isEmpty()) {
			return null;
		}
		Session s = sessions.get(token);
		long now = System.currentTimeMillis();
		if (s == null || now - s.lastUsed > SESSION_IDLE) {
			sessions.remove(token);
			return null;
		}
		s.lastUsed = now;
		return members.get(s.phone);
	}

	private String newSession(Member m) {
		Session s = new Session();
		s.phone = m.phone;
		s.lastUsed = System.currentTimeMillis();
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, s);
		return token;
	}

	private Answer login(Map<String, String> p) {
		String phone = p.get("username");
		String pwd = p.get("password");
		if (empty(phone) || empty(pwd)) {
			return fail("用户名或密码不能为空");
		}
		Member m = members.get(phone);
		if (m == null) {
			return fail("用户不存在");
		}
		if (m.locked) {
			return fail("您的账号已锁定，请通过忘记密码重置后登录");
		}
		if (!m.password.equals(pwd)) {
			m.failures++;
			if (m.failures >= MAX_LOGIN_FAILURES) {
				m.locked = true;
				return fail("您的账号已锁定，请通过忘记密码重置后登录");
			}
			return fail("密码错误，您还可以尝试" + (MAX_LOGIN_FAILURES - m.failures) + "次");
		}
		m.failures = 0;
		Answer a = ok(null);
		a.message = "登录成功";
		a.token = newSession(m);
		return a;
	}

	private Answer register(Map<String, String> p) {
		String phone = p.get("username");
		String pwd = p.get("password");
		String referee = p.get("referee");
		if (!isMobile(phone)) {
			return fail("手机号码格式不正确");
		}
		if (members.containsKey(phone)) {
			return fail("该手机号已注册");
		}
		if (empty(pwd) || pwd.length() < 6 || pwd.length() > 18) {
			return fail("密码长度须为6-18位");
		}
		if (!useSms(phone, p.get("smsCode"))) {
			return fail("短信验证码错误");
		}
		if (empty(referee) || "null".equals(referee)) {
			referee = null;
		} else if (!members.containsKey(referee)) {
			return fail("推荐人不存在");
		}
		Member m = new Member();
		m.phone = phone;
		m.password = pwd;
		m.referee = referee;
		m.created = time(System.currentTimeMillis());
		members.put(phone, m);
		for (JsonElement g : catalogue.getAsJsonArray("registerGifts")) {
			give(m, g.getAsJsonObject(), "REGISTER");
		}
		Answer a = ok(null);
		a.message = "注册成功";
		a.token = newSession(m);
		return a;
	}

	private Answer sendSms(Map<String, String> p) {
		String phone = p.get("mobile");
		if (!isMobile(phone)) {
			return fail("手机号码格式不正确");
		}
		String flag = p.get("sendFlag");
		if ("0".equals(flag) && members.containsKey(phone)) {
			return fail("该手机号已注册");
		}
		if ("1".equals(flag) && !members.containsKey(phone)) {
			return fail("用户不存在");
		}
		sms(phone);
		Answer a = ok(null);
		a.message = "验证码已发送";
		return a;
	}

	private String sms(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		lastSent.put(phone, code);
		// No text message is sent. The code is printed to standard output and kept in lastSent,
		// which lastSmsCode hands to tests.
		System.out.println("[短信] " + phone + " 验证码 " + code);
		return code;
	}

	private boolean useSms(String phone, String code) {
		String sent = smsCodes.get(phone);
		if (sent == null || !sent.equals(code)) {
			return false;
		}
		smsCodes.remove(phone);
		return true;
	}

	private Answer findUserPwd(Map<String, String> p) {
		String phone = p.get("mobile");
		Member m = members.get(phone);
		if (m == null) {
			return fail("用户不存在");
		}
		String pwd = p.get("newUserPwd");
		if (empty(pwd) || pwd.length() < 6 || pwd.length() > 18) {
			return fail("密码长度须为6-18位");
		}
		if (!useSms(phone, p.get("smsCode"))) {
			return fail("短信验证码错误");
		}
		m.password = pwd;
		m.failures = 0;
		m.locked = false;
		return ok(null);
	}

	private Answer updateUserPwd(Member m, Map<String, String> p) {
		if (!m.password.equals(p.get("oldUserPwd"))) {
			return fail("原登录密码不正确");
		}
		String pwd = p.get("newUserPwd");
		if (empty(pwd) || pwd.length() < 6 || pwd.length() > 18) {
			return fail("密码长度须为6-18位");
		}
		m.password = pwd;
		return ok(null);
	}

	private Map<String, Object> userData(Member m) {
		Map<String, Object> d = obj("username", m.phone, "mobile", m.phone, "name", m.name, "identity", m.identity,
				"isIdentification", m.identity != null ? "2" : "0", "isNew", isNew(m) ? "1" : "0",
				"gmtCreated", m.created, "refereeReward", m.refereeReward);
		LocalDate today = LocalDate.now(ZONE);
		LocalDate weekStart = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
		int week = 0, month = 0;
		for (Order o : m.orders) {
			LocalDate d0 = LocalDate.parse(o.created.substring(0, 10), DATE);
			if (o.newbie && !d0.isBefore(weekStart)) {
				week = 1;
			}
			if (o.newbie && d0.getYear() == today.getYear() && d0.getMonth() == today.getMonth()) {
				month = 1;
			}
		}
		d.put("isInvestedNewsWeek", week);
		d.put("isInvestedNewsMonth", month);
		return d;
	}

	private Answer feedback(Member m, Map<String, String> p) {
		if (empty(p.get("content"))) {
			return fail("意见反馈不能为空");
		}
		m.feedback.add(p.get("content"));
		return ok(null);
	}

	private Answer inviteList(Member m) {
		List<Object> rows = new ArrayList<Object>();
		for (Member f : members.values()) {
			if (m.phone.equals(f.referee)) {
				rows.add(obj("username", mask(f.phone), "name", f.name == null ? null : maskName(f.name),
						"refereeReward", f.refereeReward, "gmtCreated", f.created.substring(0, 10)));
			}
		}
		return ok(obj("members", rows, "totalMoney", m.inviteMoney.doubleValue()));
	}

	// ---------------------------------------------------------------- trade password

	private Answer setTradePassword(Member m, Map<String, String> p) {
		if (m.tradePassword != null) {
			return fail("交易密码已设置");
		}
		String pwd = p.get("tradePassword");
		if (!sixDigits(pwd)) {
			return fail("交易密码须为6位数字");
		}
		m.tradePassword = pwd;
		return ok(null);
	}

	private Answer checkTradePassword(Member m, String pwd) {
		String error = tradePasswordError(m, pwd);
		return error == null ? ok(null) : fail(error);
	}

	private String tradePasswordError(Member m, String pwd) {
		if (m.tradePassword == null) {
			return "请先设置交易密码";
		}
		if (!m.tradePassword.equals(pwd)) {
			return "交易密码不正确";
		}
		return null;
	}

	private Answer resetTradePassword(Member m, Map<String, String> p) {
		if (m.tradePassword == null) {
			return fail("请先设置交易密码");
		}
		if (!m.tradePassword.equals(p.get("oldTradePassword"))) {
			return fail("原交易密码不正确");
		}
		String pwd = p.get("newTradePassword");
		if (!sixDigits(pwd)) {
			return fail("交易密码须为6位数字");
		}
		m.tradePassword = pwd;
		return ok(null);
	}

	private Answer forgetTradePassword(Member m, Map<String, String> p) {
		if (!m.phone.equals(p.get("mobile"))) {
			return fail("手机号码与当前账号不一致");
		}
		String pwd = p.get("newUserTradePwd");
		if (!sixDigits(pwd)) {
			return fail("交易密码须为6位数字");
		}
		if (!useSms(m.phone, p.get("smsCode"))) {
			return fail("短信验证码错误");
		}
		m.tradePassword = pwd;
		return ok(null);
	}

	// ---------------------------------------------------------------- bank cards

	private Answer bankCard(Member m) {
		List<Object> cards = new ArrayList<Object>();
		Card c = m.card != null ? m.card : m.pendingCard;
		if (c != null) {
			cards.add(obj("cardNo", maskCard(c.cardNo), "status", c.status, "name", c.bankName, "code", c.code,
					"icon", c.icon, "tel", c.tel, "singleUpperLimit", c.singleUpperLimit, "dayUpperLimit",
					c.dayUpperLimit, "minAmount", c.minAmount));
		}
		return ok(cards);
	}

	private Answer supportBanks() {
		List<Object> rows = new ArrayList<Object>();
		for (JsonElement e : catalogue.getAsJsonArray("banks")) {
			JsonObject b = e.getAsJsonObject();
			rows.add(obj("bankCode", str(b, "code"), "bankName", str(b, "name"), "enable", "1", "singleUpperLimit",
					str(b, "singleUpperLimit"), "dayUpperLimit", str(b, "dayUpperLimit"), "icon", str(b, "icon")));
		}
		return ok(rows);
	}

	private Answer searchBank(Map<String, String> p) {
		String no = digits(p.get("cardNo"));
		if (no == null || no.length() < 12 || no.length() > 19) {
			return fail("银行卡号格式不正确");
		}
		JsonObject b = bankByBin(no);
		if (b == null) {
			return fail("暂不支持该银行卡");
		}
		return ok(obj("bankCode", str(b, "code"), "bankName", str(b, "name"), "icon", str(b, "icon"),
				"singleUpperLimit", str(b, "singleUpperLimit"), "dayUpperLimit", str(b, "dayUpperLimit")));
	}

	private JsonObject bankByBin(String cardNo) {
		for (JsonElement e : catalogue.getAsJsonArray("banks")) {
			for (JsonElement bin : e.getAsJsonObject().getAsJsonArray("bins")) {
				if (cardNo.startsWith(bin.getAsString())) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private JsonObject bankByCode(String code) {
		for (JsonElement e : catalogue.getAsJsonArray("banks")) {
			if (str(e.getAsJsonObject(), "code").equals(code)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private Answer bindCard1(Member m, Map<String, String> p) {
		if (m.card != null) {
			return fail("您已绑定银行卡");
		}
		String name = p.get("cardName");
		String id = p.get("idcard");
		String no = digits(p.get("cardno"));
		String tel = p.get("tel");
		if (empty(name)) {
			return fail("请输入持卡人姓名");
		}
		if (id == null || !id.matches("\\d{17}[\\dXx]")) {
			return fail("身份证号码格式不正确");
		}
		if (no == null || no.length() < 12 || no.length() > 19) {
			return fail("银行卡号格式不正确");
		}
		if (!isMobile(tel)) {
			return fail("预留手机号格式不正确");
		}
		for (Member o : members.values()) {
			if (o != m && id.equalsIgnoreCase(o.identity)) {
				return fail("该身份证号已被其他账号认证");
			}
		}
		String bankName = p.get("bankName");
		JsonObject bank = null;
		if (bankName != null && bankName.contains("-")) {
			bank = bankByCode(bankName.substring(0, bankName.indexOf('-')));
		}
		if (bank == null) {
			bank = bankByBin(no);
		}
		if (bank == null) {
			return fail("暂不支持该银行卡");
		}
		Card c = new Card();
		c.cardNo = no;
		c.code = str(bank, "code");
		c.bankName = str(bank, "name");
		c.icon = str(bank, "icon");
		c.tel = tel;
		c.singleUpperLimit = str(bank, "singleUpperLimit");
		c.dayUpperLimit = str(bank, "dayUpperLimit");
		c.minAmount = str(bank, "minAmount");
		c.status = 0;
		m.pendingCard = c;
		m.pendingName = name;
		m.pendingIdentity = id.toUpperCase();
		// The holder's name, ID number and card number are checked only for format, for duplicate
		// identities among members here, and against the catalogue's BIN prefixes. No bank or
		// identity service confirms them.
		m.pendingCardCode = sms(tel);
		return ok(null);
	}

	private Answer bindCard2(Member m, Map<String, String> p) {
		if (m.pendingCard == null) {
			return fail("请先获取短信验证码");
		}
		if (!m.pendingCardCode.equals(p.get("phoneCode"))) {
			return fail("-777", "短信验证码错误");
		}
		Card c = m.pendingCard;
		c.status = 1;
		m.card = c;
		m.pendingCard = null;
		m.pendingCardCode = null;
		m.name = m.pendingName;
		m.identity = m.pendingIdentity;
		smsCodes.remove(c.tel);
		return ok(null);
	}

	// ---------------------------------------------------------------- recharge, withdraw, payments by card

	private Answer recharge1(Member m, Map<String, String> p) {
		String error = cardPayError(m, p.get("money"));
		if (error != null) {
			return fail(error);
		}
		Pending pd = pending(m, "recharge", money(p.get("money")), p);
		pd.cardPart = pd.money;
		Answer a = ok(pd.no);
		a.message = "验证码已发送";
		return a;
	}

	private String cardPayError(Member m, String amount) {
		if (m.card == null) {
			return "请先绑定银行卡";
		}
		BigDecimal money = money(amount);
		if (money == null || money.signum() <= 0) {
			return "请输入正确的金额";
		}
		if (money.compareTo(new BigDecimal(m.card.minAmount)) < 0) {
			return "单笔最低" + m.card.minAmount + "元";
		}
		if (money.compareTo(new BigDecimal(m.card.singleUpperLimit)) > 0) {
			return "超过银行卡单笔限额" + m.card.singleUpperLimit + "元";
		}
		return null;
	}

	private Pending pending(Member m, String kind, BigDecimal money, Map<String, String> p) {
		Pending pd = new Pending();
		pd.no = orderNo("P");
		pd.phone = m.phone;
		pd.kind = kind;
		pd.money = money;
		pd.params = new HashMap<String, String>(p);
		// Card payments are only simulated. The step-2 code goes to the console like any other SMS
		// code, and no bank is asked to debit the card.
		pd.code = sms(m.card.tel);
		pendings.put(pd.no, pd);
		return pd;
	}

	private Answer payStep2(Member m, Map<String, String> p, String noKey) {
		Pending pd = pendings.get(p.get(noKey));
		if (pd == null || !pd.phone.equals(m.phone)) {
			return fail("订单不存在或已失效，请重新获取验证码");
		}
		if (!pd.code.equals(p.get("phoneCode"))) {
			return fail("-777", "短信验证码错误");
		}
		pendings.remove(pd.no);
		smsCodes.remove(m.card.tel);
		if (pd.cardPart.signum() > 0 && !"wallet".equals(pd.kind) && !"fc".equals(pd.kind)) {
			fund(m, "recharge", "充值", pd.cardPart, pd.no, m.card.bankName + "快捷充值");
		}
		if ("invest".equals(pd.kind)) {
			Map<String, String> q = pd.params;
			Project pj = project(q.get("debtId"));
			Coupon red = coupon(m, q.get("redEnvelopeId"), "RED");
			Coupon cp = coupon(m, q.get("interestCouponId"), "COUPON");
			String error = investError(m, pj, pd.money, red, cp);
			if (error == null && m.balance.compareTo(pd.money.subtract(red == null ? ZERO : red.discount)) < 0) {
				error = "账户余额不足";
			}
			if (error != null) {
				return fail("投资失败：" + error + "，已支付金额已转入账户余额");
			}
			doInvest(m, pj, pd.money, red, cp);
		} else if ("wallet".equals(pd.kind)) {
			BigDecimal fromBalance = pd.money.subtract(pd.cardPart);
			if (fromBalance.compareTo(m.balance) > 0) {
				return fail("账户余额不足");
			}
			if (fromBalance.signum() > 0) {
				fund(m, "wallet", "转入钱包", fromBalance.negate(), pd.no, "余额转入钱包");
			}
			walletInto(m, pd.money, fromBalance.signum() > 0 ? 3 : 1);
		} else if ("fc".equals(pd.kind)) {
			fcInto(m, pd.money, Integer.parseInt(pd.params.get("duration")), 1);
		}
		return ok(null);
	}

	private Answer recharge(Member m, Map<String, String> p) {
		String error = cardPayError(m, p.get("money"));
		if (error == null) {
			error = tradePasswordError(m, p.get("password"));
		}
		if (error != null) {
			return fail(error);
		}
		BigDecimal money = money(p.get("money"));
		fund(m, "recharge", "充值", money, orderNo("R"), m.card.bankName + "充值");
		return ok(null);
	}

	private Answer withdraw(Member m, Map<String, String> p) {
		if (m.card == null) {
			return fail("请先绑定银行卡");
		}
		String error = tradePasswordError(m, p.get("password"));
		if (error != null) {
			return fail(error);
		}
		BigDecimal money = money(p.get("money"));
		BigDecimal fee = money(str(config, "withdrawFee"));
		if (money == null || money.compareTo(fee) <= 0) {
			return fail("提现金额须大于手续费" + fee.stripTrailingZeros().toPlainString() + "元");
		}
		if (money.compareTo(m.balance) > 0) {
			return fail("可提现余额不足");
		}
		// No money goes to a bank. settle later marks this record done and releases the frozen
		// amount once its date is before the server's date.
		Fund f = fund(m, "withdraw", "提现", money.negate(), orderNo("W"), "提现到" + m.card.bankName + "(尾号"
				+ m.card.cardNo.substring(m.card.cardNo.length() - 4) + ")");
		f.fee = fee;
		f.status = 1;
		m.withdrawFrozen = m.withdrawFrozen.add(money);
		return ok(null);
	}

	// ---------------------------------------------------------------- account

	private Map<String, Object> accountData(Member m) {
		BigDecimal investing = ZERO, investingInterest = ZERO, fcBalance = ZERO, fcUnpaid = ZERO, usedRed = ZERO,
				unusedRed = ZERO;
		int unusedCoupons = 0;
		for (Order o : m.orders) {
			if ("ING".equals(o.status)) {
				investing = investing.add(o.amount);
				investingInterest = investingInterest.add(o.interest);
			}
		}
		for (FcHolding h : m.fcs) {
			if (!h.settled) {
				fcBalance = fcBalance.add(h.payAmount);
				fcUnpaid = fcUnpaid.add(h.interest);
			}
		}
		String today = today();
		for (Coupon c : m.coupons) {
			String st = status(c, today);
			if ("RED".equals(c.kind) && "USED".equals(st)) {
				usedRed = usedRed.add(c.discount);
			} else if ("RED".equals(c.kind) && "UNUSED".equals(st)) {
				unusedRed = unusedRed.add(c.discount);
			} else if ("COUPON".equals(c.kind) && "UNUSED".equals(st)) {
				unusedCoupons++;
			}
		}
		BigDecimal frozen = m.withdrawFrozen.add(m.walletWithdrawFrozen);
		BigDecimal asset = m.balance.add(frozen).add(investing).add(investingInterest).add(m.wallet).add(fcBalance)
				.add(fcUnpaid);
		BigDecimal earned = m.interestReceived.add(m.walletInterest).add(m.fcInterest).add(usedRed);
		return obj("balance", fmt(m.balance), "asset", fmt(asset), "interest", fmt(earned), "interestWithoutIng",
				fmt(m.interestReceived), "investingPrincipal", fmt(investing), "investingInterest",
				fmt(investingInterest), "walletBanlance", fmt(m.wallet), "walletInvested", fmt(m.walletInterest),
				"withdrawFrozen", fmt(frozen), "balanceWithdrawFrozen", fmt(m.withdrawFrozen),
				"walletWithdrawFrozen", fmt(m.walletWithdrawFrozen), "redEnvelopeBalance", fmt(unusedRed),
				"usingRedEnvelope", fmt(unusedRed), "usedEnvelopeBalance", fmt(usedRed),
				"unusingInterestCouponCount", String.valueOf(unusedCoupons), "totolFcBalance", fmt(fcBalance),
				"totolFcUnpayInterest", fmt(fcUnpaid));
	}

	private Fund fund(Member m, String flag, String typeDesc, BigDecimal amount, String no, String remark) {
		m.balance = m.balance.add(amount);
		Fund f = new Fund();
		f.id = nextId++;
		f.time = time(System.currentTimeMillis());
		f.flag = flag;
		f.typeDesc = typeDesc;
		f.amount = amount;
		f.balance = m.balance;
		f.orderNo = no;
		f.remark = remark;
		m.funds.add(0, f);
		return f;
	}

	private Answer fundPage(Member m, Map<String, String> p, String flag) {
		if (flag == null && p.get("queryFlag") != null && !"capital".equals(p.get("queryFlag"))) {
			flag = p.get("queryFlag");
		}
		List<Object> rows = new ArrayList<Object>();
		for (Fund f : m.funds) {
			if (flag != null && !flag.equals(f.flag)) {
				continue;
			}
			rows.add(obj("id", f.id, "orderNo", f.orderNo, "gmtCreated", f.time, "type", f.flag, "typeName",
					f.typeDesc, "amount", fmt(flag == null ? f.amount : f.amount.abs()), "balance", fmt(f.balance),
					"fee", fmt(f.fee), "status", f.status, "remark", f.remark));
		}
		return ok(page(rows, p, 10));
	}

	// ---------------------------------------------------------------- projects

	private Project project(String id) {
		if (id == null) {
			return null;
		}
		for (Project p : projects) {
			if (String.valueOf(p.id).equals(id.trim())) {
				return p;
			}
		}
		return null;
	}

	private int raised(Project p) {
		int sum = 0;
		for (Record r : p.records) {
			sum += r.amount;
		}
		return sum;
	}

	private String status(Project p) {
		if (today().compareTo(p.endDate) >= 0) {
			return "COMPLETED";
		}
		return raised(p) >= p.amount ? "SELLOUT" : "PUBLISH";
	}

	private String statusDesc(Project p) {
		String st = status(p);
		if ("COMPLETED".equals(st)) {
			return "还款完成";
		}
		if ("SELLOUT".equals(st)) {
			return "已售罄";
		}
		return "销售中"; // also before the sale time: the app counts down to saleTime itself
	}

	private int daysLeft(Project p) {
		return (int) Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(ZONE), LocalDate.parse(p.endDate, DATE)));
	}

	private boolean isNew(Member m) {
		for (Order o : m.orders) {
			if (!o.newbie) {
				return false;
			}
		}
		return true;
	}

	private int investedIn(Member m, Project p) {
		int sum = 0;
		for (Order o : m.orders) {
			if (o.debtId == p.id) {
				sum += o.amount.intValue();
			}
		}
		return sum;
	}

	private int maxInvest(Project p, Member m) {
		int left = Math.max(0, p.amount - raised(p));
		if (!p.newbie) {
			return left;
		}
		if (m != null && !isNew(m)) {
			return 0;
		}
		return Math.max(0, Math.min(left, p.maxPerUser - (m == null ? 0 : investedIn(m, p))));
	}

	private double rateFor(Project p, BigDecimal amount) {
		if (p.ladder == null || p.ladder.size() == 0) {
			return p.transferRate;
		}
		double rate = Double.parseDouble(str(p.ladder.get(0).getAsJsonObject(), "rate"));
		for (JsonElement e : p.ladder) {
			JsonObject l = e.getAsJsonObject();
			if (amount != null && amount.compareTo(new BigDecimal(str(l, "minAmount"))) >= 0) {
				rate = Double.parseDouble(str(l, "rate"));
			}
		}
		return rate;
	}

	private Map<String, Object> debt(Project p, Member m, boolean detail) {
		int raised = Math.min(raised(p), p.amount);
		int balance = p.amount - raised;
		Map<String, Object> d = obj("id", p.id, "title", p.title, "categoryDesc", p.categoryDesc, "businessType",
				p.businessType, "transferRate", p.transferRate, "promotionRate", p.promotionRate, "amount",
				p.amount, "balance", balance, "percent", balance == 0 ? 100 : Math.min(99, raised * 100 / p.amount),
				"unitAmount", p.unitAmount, "duration", p.duration, "daysLeft", daysLeft(p), "saleTime",
				p.saleTime, "startTime", LocalDate.now(ZONE).plusDays(1).format(DATE), "endTime", p.endDate,
				"status", status(p), "statusDesc", statusDesc(p), "isAllowInvest",
				p.newbie && m != null && !isNew(m) ? "0" : "1", "maxInvestAmount",
				String.valueOf(maxInvest(p, m)), "repaymentTypeName", p.repaymentTypeName, "labelList", p.labels,
				"rateLadderList", p.ladder);
		if (detail) {
			d.put("brief", p.brief);
			d.put("repayment", p.repayment);
			d.put("borrower", p.borrower);
			d.put("pledge", p.pledge);
			d.put("pledgeImage", p.pledgeImage);
			d.put("contractImage", p.contractImage);
			d.put("otherImage", p.otherImage);
		}
		return d;
	}

	private List<Project> byStatus(String status) {
		List<Project> list = new ArrayList<Project>();
		for (Project p : projects) {
			if (status == null || status.isEmpty() || status.equals(status(p))) {
				list.add(p);
			}
		}
		return list;
	}

	private Answer debtPage(Map<String, String> q, Member m) {
		List<Object> rows = new ArrayList<Object>();
		for (Project p : byStatus(q.get("status"))) {
			rows.add(debt(p, m, false));
		}
		return ok(page(rows, q, 10));
	}

	private Answer blocks(Member m, boolean home) {
		List<Object> rows = new ArrayList<Object>();
		for (JsonElement e : catalogue.getAsJsonArray("blocks")) {
			JsonObject b = e.getAsJsonObject();
			String id = str(b, "id");
			if (home && "1".equals(id) && m != null && !isNew(m)) {
				continue;
			}
			List<Object> list = new ArrayList<Object>();
			for (Project p : byStatus("PUBLISH")) {
				if (id.equals(p.blockId) && (!home || list.isEmpty())) {
					list.add(debt(p, m, false));
				}
			}
			if (list.isEmpty() || (home && rows.size() == 2)) {
				continue;
			}
			rows.add(obj("id", id, "name", str(b, "name"), "imgUrl", str(b, "imgUrl"), "url", str(b, "url"),
					"debtList", list));
		}
		return ok(rows);
	}

	private Answer debtInfo(Map<String, String> q, Member m) {
		Project p = project(q.get("debtId"));
		return p == null ? fail("项目不存在") : ok(debt(p, m, true));
	}

	private Answer debtRecords(Map<String, String> q) {
		Project p = project(q.get("debtId"));
		if (p == null) {
			return fail("项目不存在");
		}
		List<Object> rows = new ArrayList<Object>();
		for (int i = p.records.size() - 1; i >= 0; i--) {
			Record r = p.records.get(i);
			rows.add(obj("phone", mask(r.mobile), "investAmount", String.valueOf(r.amount), "gmtCreated", r.time));
		}
		return ok(page(rows, q, 10));
	}

	// ---------------------------------------------------------------- investing

	private Coupon coupon(Member m, String id, String kind) {
		if (empty(id) || "null".equals(id)) {
			return null;
		}
		for (Coupon c : m.coupons) {
			if (String.valueOf(c.id).equals(id) && kind.equals(c.kind)) {
				return c;
			}
		}
		return null;
	}

	private boolean wrongCoupon(Member m, String id, String kind) {
		return !empty(id) && !"null".equals(id) && coupon(m, id, kind) == null;
	}

	private String investError(Member m, Project p, BigDecimal amount, Coupon red, Coupon cp) {
		if (p == null) {
			return "项目不存在";
		}
		String st = status(p);
		if ("COMPLETED".equals(st)) {
			return "该项目已结束";
		}
		if ("SELLOUT".equals(st)) {
			return "该项目已售罄";
		}
		if (System.currentTimeMillis() < p.saleTime) {
			return "该项目尚未开售";
		}
		if (amount == null || amount.signum() <= 0) {
			return "请输入正确的投资金额";
		}
		if (amount.compareTo(new BigDecimal(p.unitAmount)) < 0) {
			return "起投金额为" + p.unitAmount + "元";
		}
		if (amount.remainder(new BigDecimal(p.unitAmount)).signum() != 0) {
			return "投资金额须为" + p.unitAmount + "元的整数倍";
		}
		if (p.newbie && !isNew(m)) {
			return "仅新手可投";
		}
		int max = maxInvest(p, m);
		if (amount.compareTo(new BigDecimal(max)) > 0) {
			return "超过可投金额，最多可投" + max + "元";
		}
		String today = today();
		if (red != null && (!"UNUSED".equals(status(red, today)) || amount.compareTo(red.minInvest) < 0)) {
			return "所选红包不可用";
		}
		if (cp != null && (!"UNUSED".equals(status(cp, today)) || amount.compareTo(cp.minInvest) < 0)) {
			return "所选加息券不可用";
		}
		return null;
	}

	private Answer invest(Member m, Map<String, String> q) {
		String error = tradePasswordError(m, q.get("tradePassword"));
		if (error != null) {
			return fail(error);
		}
		if (wrongCoupon(m, q.get("redEnvelopeId"), "RED") || wrongCoupon(m, q.get("interestCouponId"), "COUPON")) {
			return fail("所选红包或加息券不存在");
		}
		Project p = project(q.get("debtId"));
		BigDecimal amount = money(q.get("investAmount"));
		Coupon red = coupon(m, q.get("redEnvelopeId"), "RED");
		Coupon cp = coupon(m, q.get("interestCouponId"), "COUPON");
		error = investError(m, p, amount, red, cp);
		if (error != null) {
			return fail(error);
		}
		if (m.balance.compareTo(amount.subtract(red == null ? ZERO : red.discount)) < 0) {
			return fail("账户余额不足");
		}
		Order o = doInvest(m, p, amount, red, cp);
		Answer a = ok(o.orderNo);
		a.message = "投资成功";
		return a;
	}

	private Answer investStep1(Member m, Map<String, String> q) {
		if (m.card == null) {
			return fail("请先绑定银行卡");
		}
		if (!empty(q.get("tradePassword"))) {
			String error = tradePasswordError(m, q.get("tradePassword"));
			if (error != null) {
				return fail(error);
			}
		}
		if (wrongCoupon(m, q.get("redEnvelopeId"), "RED") || wrongCoupon(m, q.get("interestCouponId"), "COUPON")) {
			return fail("所选红包或加息券不存在");
		}
		Project p = project(q.get("debtId"));
		BigDecimal amount = money(q.get("investAmount"));
		Coupon red = coupon(m, q.get("redEnvelopeId"), "RED");
		Coupon cp = coupon(m, q.get("interestCouponId"), "COUPON");
		String error = investError(m, p, amount, red, cp);
		if (error != null) {
			return fail(error);
		}
		BigDecimal pay = amount.subtract(red == null ? ZERO : red.discount);
		String payType = q.get("payType");
		BigDecimal cardPart;
		if ("2".equals(payType)) {
			if (m.balance.compareTo(pay) < 0) {
				return fail("账户余额不足");
			}
			cardPart = ZERO;
		} else if ("3".equals(payType)) {
			cardPart = pay.subtract(m.balance).max(ZERO);
		} else {
			cardPart = pay;
		}
		if (cardPart.signum() > 0) {
			error = cardPayError(m, cardPart.toPlainString());
			if (error != null) {
				return fail(error);
			}
		}
		Pending pd = pending(m, "invest", amount, q);
		pd.cardPart = cardPart;
		return ok(obj("payOrderNo", pd.no));
	}

	private Order doInvest(Member m, Project p, BigDecimal amount, Coupon red, Coupon cp) {
		boolean first = m.orders.isEmpty();
		String now = time(System.currentTimeMillis());
		Order o = new Order();
		o.orderNo = orderNo("T");
		o.debtId = p.id;
		o.title = p.title;
		o.newbie = p.newbie;
		o.created = now;
		o.endDate = p.endDate;
		o.days = daysLeft(p);
		o.rate = rateFor(p, amount);
		o.amount = amount.setScale(2, RoundingMode.HALF_UP);
		BigDecimal interest = yearShare(o.amount, o.rate, o.days);
		if (cp != null) {
			o.couponRate = cp.rate;
			o.couponDays = Math.min(cp.useDays, o.days);
			interest = interest.add(yearShare(o.amount, cp.rate, o.couponDays));
			cp.used = true;
			cp.usedTime = now;
			cp.orderNo = o.orderNo;
		}
		o.interest = interest;
		BigDecimal pay = o.amount;
		if (red != null) {
			o.redDiscount = red.discount;
			pay = pay.subtract(red.discount);
			red.used = true;
			red.usedTime = now;
			red.orderNo = o.orderNo;
		}
		fund(m, "invest", "投资", pay.negate(), o.orderNo, red == null ? p.title : p.title + "（红包抵扣" + fmt(red.discount)
				+ "元）");
		m.orders.add(0, o);
		Record r = new Record();
		r.mobile = m.phone;
		r.amount = amount.intValue();
		r.time = now;
		p.records.add(r);
		if (first && m.referee != null && m.refereeReward == null) {
			Member inviter = members.get(m.referee);
			BigDecimal reward = money(str(config, "inviteReward"));
			if (inviter != null && reward != null) {
				fund(inviter, "reward", "邀请奖励", reward, orderNo("J"), "邀请好友" + mask(m.phone) + "首次投资");
				inviter.inviteMoney = inviter.inviteMoney.add(reward);
				m.refereeReward = fmt(reward);
			}
		}
		return o;
	}

	private Map<String, Object> order(Order o, boolean detail) {
		Map<String, Object> d = obj("orderNo", o.orderNo, "debtId", o.debtId, "debtTitle", o.title, "annualRate",
				o.rate, "interestCouponRate", o.couponRate, "duration", o.days, "investAmount", fmt(o.amount),
				"payableInterest", fmt(o.interest), "redEnvelopeAmount", fmt(o.redDiscount), "gmtCreated",
				o.created, "endDate", o.endDate, "repayDate", o.repaidDate, "status", o.status, "statusDesc",
				"ING".equals(o.status) ? "持有中" : "已回款");
		if (detail) {
			List<Object> list = new ArrayList<Object>();
			list.add(obj("endDate", o.endDate, "principal", fmt(o.amount), "interest", fmt(o.interest), "amount",
					fmt(o.amount.add(o.interest)), "status", "ING".equals(o.status) ? 0 : 1, "statusDesc",
					"ING".equals(o.status) ? "待回款" : "已回款"));
			d.put("orderInterestList", list);
		}
		return d;
	}

	private Answer orderPage(Member m, Map<String, String> q, String status) {
		List<Order> list = new ArrayList<Order>();
		for (Order o : m.orders) {
			if (status == null || status.equals(o.status)) {
				list.add(o);
			}
		}
		final String field = q.get("orderField");
		final boolean asc = "asc".equalsIgnoreCase(q.get("orderDirection"));
		if (!empty(field) && !"null".equals(field)) {
			Collections.sort(list, new Comparator<Order>() {
				@Override
				public int compare(Order a, Order b) {
					int c;
					if (field.toLowerCase().contains("amount")) {
						c = a.amount.compareTo(b.amount);
					} else if (field.toLowerCase().contains("end") || field.toLowerCase().contains("repay")) {
						c = a.endDate.compareTo(b.endDate);
					} else if (field.toLowerCase().contains("rate")) {
						c = Double.compare(a.rate, b.rate);
					} else {
						c = a.created.compareTo(b.created);
					}
					return asc ? c : -c;
				}
			});
		}
		List<Object> rows = new ArrayList<Object>();
		for (Order o : list) {
			rows.add(order(o, false));
		}
		return ok(page(rows, q, 10));
	}

	private Order findOrder(Member m, String no) {
		for (Order o : m.orders) {
			if (o.orderNo.equals(no)) {
				return o;
			}
		}
		return null;
	}

	private Answer investInfo(Member m, Map<String, String> q) {
		Order o = findOrder(m, q.get("orderNo"));
		return o == null ? fail("订单不存在") : ok(order(o, true));
	}

	private Answer repaidToday(Member m) {
		String today = today();
		List<Object> rows = new ArrayList<Object>();
		BigDecimal total = ZERO;
		for (Order o : m.orders) {
			if (today.equals(o.repaidDate)) {
				rows.add(order(o, false));
				total = total.add(o.amount).add(o.interest);
			}
		}
		return ok(obj("data", rows, "debtNum", rows.size(), "totalReapyAmount", fmt(total), "totalPages",
				rows.isEmpty() ? 0 : 1, "totalCount", rows.size()));
	}

	private Answer contract(Member m, Map<String, String> q) {
		Order o = findOrder(m, q.get("orderNumber"));
		if (o == null) {
			return fail("订单不存在");
		}
		String html = "<h3>借款协议</h3><p>协议编号：" + o.orderNo + "</p><p>出借人：" + (m.name == null ? mask(m.phone)
				: m.name) + "</p><p>项目名称：" + o.title + "</p><p>出借金额：" + fmt(o.amount) + "元</p><p>年化利率："
				+ o.rate + "%</p><p>出借期限：" + o.days + "天，" + o.created.substring(0, 10) + "至" + o.endDate
				+ "</p><p>还款方式：到期还本付息</p><p>预期收益：" + fmt(o.interest) + "元</p>";
		return ok(html);
	}

	// ---------------------------------------------------------------- red envelopes and coupons

	private void give(Member m, JsonObject g, String activity) {
		Coupon c = new Coupon();
		c.id = nextId++;
		c.kind = str(g, "kind");
		c.name = str(g, "name");
		c.activityCode = activity;
		c.created = time(System.currentTimeMillis());
		c.expire = date().plusDays(g.get("validDays").getAsInt()).format(DATE);
		c.minInvest = money(str(g, "minInvestAmount"));
		if ("RED".equals(c.kind)) {
			c.discount = money(str(g, "amount"));
		} else {
			c.rate = g.get("rate").getAsDouble();
			c.useDays = g.get("useDays").getAsInt();
		}
		c.encryptId = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		m.coupons.add(0, c);
	}

	private static String status(Coupon c, String today) {
		if (c.used) {
			return "USED";
		}
		return today.compareTo(c.expire) > 0 ? "EXPIRED" : "UNUSED";
	}

	private Map<String, Object> coupon(Coupon c, String today) {
		return obj("id", c.id, "type", c.kind, "name", c.name, "discount", fmt(c.discount), "rate", c.rate,
				"useDays", c.useDays, "minInvestAmount", fmt(c.minInvest), "gmtCreated", c.created, "expireDate",
				c.expire, "status", status(c, today), "usedTime", c.usedTime, "orderNo", c.orderNo);
	}

	private Answer couponPage(Member m, Map<String, String> q, String kind) {
		String today = today();
		String status = q.get("status");
		List<Object> rows = new ArrayList<Object>();
		for (Coupon c : m.coupons) {
			if (kind.equals(c.kind) && (empty(status) || "null".equals(status) || status.equals(status(c, today)))) {
				rows.add(coupon(c, today));
			}
		}
		return ok(page(rows, q, 10));
	}

	private Answer couponScreen(Member m, Map<String, String> q, String kind) {
		BigDecimal amount = money(q.get("investAmount"));
		String today = today();
		List<Object> rows = new ArrayList<Object>();
		for (Coupon c : m.coupons) {
			if (kind.equals(c.kind) && "UNUSED".equals(status(c, today)) && amount != null
					&& amount.compareTo(c.minInvest) >= 0 && (!"RED".equals(kind) || amount.compareTo(c.discount) > 0)) {
				rows.add(coupon(c, today));
			}
		}
		return ok(rows);
	}

	private Answer couponCount(Member m) {
		String today = today();
		int n = 0;
		for (Coupon c : m.coupons) {
			if ("UNUSED".equals(status(c, today))) {
				n++;
			}
		}
		return ok(obj("totalCount", n, "totalPages", n == 0 ? 0 : 1));
	}

	private BigDecimal giftsTotal(JsonArray gifts) {
		BigDecimal sum = ZERO;
		for (JsonElement e : gifts) {
			if ("RED".equals(str(e.getAsJsonObject(), "kind"))) {
				sum = sum.add(money(str(e.getAsJsonObject(), "amount")));
			}
		}
		return sum;
	}

	private Answer activityTotal(Member m, Map<String, String> q) {
		BigDecimal sum = ZERO;
		for (Coupon c : m.coupons) {
			if ("RED".equals(c.kind) && c.activityCode != null && c.activityCode.equals(q.get("activityCode"))) {
				sum = sum.add(c.discount);
			}
		}
		return ok(sum.stripTrailingZeros().toPlainString());
	}

	private Answer provideActivityRed(Member m, Map<String, String> q) {
		String code = q.get("activityCode");
		if (m.activities.contains(code)) {
			return fail("您已领取过该红包");
		}
		BigDecimal invested = ZERO;
		for (Order o : m.orders) {
			invested = invested.add(o.amount);
		}
		if (invested.signum() == 0) {
			return fail("投资后才能领取红包");
		}
		BigDecimal amount = invested.multiply(new BigDecimal(str(config, "activityRedRate"))).setScale(2, RoundingMode.DOWN)
				.max(money(str(config, "activityRedMin")));
		JsonObject g = new JsonObject();
		g.addProperty("kind", "RED");
		g.addProperty("name", "活动红包");
		g.addProperty("amount", amount.toPlainString());
		g.addProperty("minInvestAmount", amount.multiply(new BigDecimal("10")).toPlainString());
		g.addProperty("validDays", 30);
		give(m, g, code);
		m.activities.add(code);
		return ok(amount.stripTrailingZeros().toPlainString());
	}

	private Answer shareList(Member m) {
		List<Object> rows = new ArrayList<Object>();
		String today = today();
		for (Coupon c : m.coupons) {
			if ("RED".equals(c.kind) && c.activityCode != null && !"REGISTER".equals(c.activityCode)
					&& !c.activityCode.startsWith("SIGN_IN") && "UNUSED".equals(status(c, today))) {
				rows.add(obj("encryptId", c.encryptId, "discount", fmt(c.discount)));
			}
		}
		return ok(rows);
	}

	// ---------------------------------------------------------------- sign-in

	private int streak(Member m) {
		LocalDate d = date();
		if (!m.signIns.containsKey(d.format(DATE))) {
			d = d.minusDays(1);
		}
		int month = d.getMonthValue();
		int n = 0;
		while (d.getMonthValue() == month && m.signIns.containsKey(d.format(DATE))) {
			n++;
			d = d.minusDays(1);
		}
		return n;
	}

	private JsonObject award(int days) {
		for (JsonElement e : catalogue.getAsJsonArray("signInAwards")) {
			if (e.getAsJsonObject().get("days").getAsInt() == days) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private Answer signIn(Member m) {
		String today = today();
		if (m.signIns.containsKey(today)) {
			return fail("今天已经签到");
		}
		m.signIns.put(today, "");
		int n = streak(m);
		List<Object> containers = new ArrayList<Object>();
		JsonObject award = award(n);
		if (award != null) {
			List<Object> gifts = new ArrayList<Object>();
			for (JsonElement e : award.getAsJsonArray("gifts")) {
				JsonObject g = e.getAsJsonObject();
				give(m, g, "SIGN_IN_" + n);
				gifts.add(obj("name", str(g, "name"), "typeMsg", "RED".equals(str(g, "kind")) ? "红包" : "加息券"));
			}
			containers.add(obj("name", str(award, "name"), "activityAwardBOList", gifts));
			m.signIns.put(today, str(award, "name"));
		}
		Answer a = ok(obj("continuousTimes", String.valueOf(n), "awardContainerList", containers, "signInDate",
				today, "isSign", 1, "isHavaAward", award != null ? 1 : 0));
		a.message = "签到成功";
		return a;
	}

	private Answer signInList(Member m, Map<String, String> q) {
		LocalDate from, to;
		try {
			from = LocalDate.parse(q.get("minRankDate"), DATE);
			to = LocalDate.parse(q.get("maxRankDate"), DATE);
		} catch (RuntimeException e) {
			return fail("日期格式不正确");
		}
		LocalDate today = date();
		boolean signedToday = m.signIns.containsKey(today.format(DATE));
		LocalDate last = signedToday ? today : today.minusDays(1);
		int base = streak(m);
		List<Object> rows = new ArrayList<Object>();
		for (LocalDate d = from; !d.isAfter(to) && rows.size() < 62; d = d.plusDays(1)) {
			String key = d.format(DATE);
			boolean signed = m.signIns.containsKey(key);
			boolean hasAward = signed && !m.signIns.get(key).isEmpty();
			if (!signed && d.isAfter(last)) {
				int projected = d.getMonthValue() == last.getMonthValue()
						? base + (int) ChronoUnit.DAYS.between(last, d) : d.getDayOfMonth();
				hasAward = award(projected) != null;
			}
			rows.add(obj("signInDate", key, "isSign", signed ? 1 : 0, "isHavaAward", hasAward ? 1 : 0));
		}
		return ok(rows);
	}

	// ---------------------------------------------------------------- wallet

	private BigDecimal walletRate(LocalDate d) {
		JsonArray rates = config.getAsJsonArray("walletRates");
		int i = (int) Math.floorMod(d.toEpochDay(), (long) rates.size());
		return new BigDecimal(rates.get(i).getAsString()).add(new BigDecimal(str(config, "walletPromotionRate")));
	}

	private Answer rateList(Map<String, String> q) {
		int days = 7;
		try {
			days = Math.max(1, Math.min(90, Integer.parseInt(q.get("days"))));
		} catch (RuntimeException e) {
			// the default
		}
		List<Object> rows = new ArrayList<Object>();
		LocalDate d = date();
		for (int i = 0; i < days; i++, d = d.minusDays(1)) {
			rows.add(obj("rate", walletRate(d).setScale(4, RoundingMode.HALF_UP).toPlainString(), "promotionRate",
					new BigDecimal(str(config, "walletPromotionRate")).setScale(4, RoundingMode.HALF_UP).toPlainString(),
					"rateDate", d.format(DATE)));
		}
		return ok(rows);
	}

	private Answer walletInfo(Member m) {
		BigDecimal yesterday = date().minusDays(1).format(DATE).equals(m.walletLastDate) ? m.walletLast
				: ZERO;
		return ok(obj("balance", fmt(m.wallet), "interest", m.walletInterest.doubleValue(), "yesterdayInterest",
				yesterday.doubleValue(), "rate", walletRate(date()).toPlainString()));
	}

	private void walletInto(Member m, BigDecimal money, int payType) {
		m.wallet = m.wallet.add(money);
		if (m.walletNext == null) {
			m.walletNext = date().plusDays(1).format(DATE);
		}
		WalletRec r = new WalletRec();
		r.type = 1;
		r.amount = money;
		r.payType = payType;
		r.time = time(System.currentTimeMillis());
		m.walletRecs.add(0, r);
	}

	private Answer walletIn1(Member m, Map<String, String> q) {
		BigDecimal money = money(q.get("money"));
		if (money == null || money.signum() <= 0) {
			return fail("请输入正确的转入金额");
		}
		if ("2".equals(q.get("payType"))) {
			String error = tradePasswordError(m, q.get("tradePassword"));
			if (error != null) {
				return fail(error);
			}
			if (money.compareTo(m.balance) > 0) {
				return fail("账户余额不足");
			}
			fund(m, "wallet", "转入钱包", money.negate(), orderNo("Q"), "余额转入钱包");
			walletInto(m, money, 2);
			return ok(null);
		}
		if (!empty(q.get("tradePassword"))) {
			String error = tradePasswordError(m, q.get("tradePassword"));
			if (error != null) {
				return fail(error);
			}
		}
		// payType 3: the whole account balance pays first, the card the rest
		BigDecimal fromBalance = "3".equals(q.get("payType")) ? m.balance.min(money) : ZERO;
		String error = cardPayError(m, money.subtract(fromBalance).toPlainString());
		if (error != null) {
			return fail(error);
		}
		Pending pd = pending(m, "wallet", money, q);
		pd.cardPart = money.subtract(fromBalance);
		return ok(obj("payOrderNo", pd.no));
	}

	private Answer walletOut(Member m, Map<String, String> q) {
		String error = tradePasswordError(m, q.get("tradePassword"));
		if (error != null) {
			return fail(error);
		}
		BigDecimal money = money(q.get("transferOutAmount"));
		if (money == null || money.signum() <= 0) {
			return fail("请输入正确的转出金额");
		}
		if (money.compareTo(m.wallet) > 0) {
			return fail("钱包余额不足");
		}
		boolean toCard = "2".equals(q.get("walletChannel"));
		if (toCard && m.card == null) {
			return fail("请先绑定银行卡");
		}
		m.wallet = m.wallet.subtract(money);
		WalletRec r = new WalletRec();
		r.type = 2;
		r.amount = money;
		r.channel = toCard ? 2 : 1;
		r.time = time(System.currentTimeMillis());
		if (toCard) {
			r.status = 1;
			m.walletWithdrawFrozen = m.walletWithdrawFrozen.add(money);
		} else {
			fund(m, "wallet", "钱包转出", money, orderNo("Q"), "钱包转出到余额");
		}
		m.walletRecs.add(0, r);
		return ok(null);
	}

	private Answer walletRecords(Member m, Map<String, String> q) {
		String type = q.get("type");
		List<Object> rows = new ArrayList<Object>();
		for (WalletRec r : m.walletRecs) {
			if (empty(type) || type.equals(String.valueOf(r.type))) {
				rows.add(obj("type", r.type, "typeDesc", r.type == 1 ? "转入" : r.type == 2 ? "转出" : "收益", "amount",
						fmt(r.amount), "payType", r.payType, "operationChannel", r.channel, "status", r.status,
						"statusDesc", r.status == 2 ? "成功" : "处理中", "gmtCreated", r.time, "finishedTime",
						r.time.substring(0, 16)));
			}
		}
		return ok(page(rows, q, 10));
	}

	// ---------------------------------------------------------------- fixed-term savings (fc)

	private JsonObject fcRate(int duration) {
		for (JsonElement e : catalogue.getAsJsonArray("fcRates")) {
			if (Integer.parseInt(str(e.getAsJsonObject(), "duration")) == duration) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private Answer fcInfo(Member m) {
		BigDecimal total = ZERO;
		if (m != null) {
			for (FcHolding h : m.fcs) {
				if (!h.settled) {
					total = total.add(h.payAmount);
				}
			}
		}
		return ok(obj("rateList", catalogue.getAsJsonArray("fcRates"), "totalAmount", fmt(total), "totalInterest",
				fmt(m == null ? ZERO : m.fcInterest)));
	}

	private void fcInto(Member m, BigDecimal money, int duration, int payType) {
		JsonObject rate = fcRate(duration);
		FcHolding h = new FcHolding();
		h.orderNo = orderNo("F");
		h.created = time(System.currentTimeMillis());
		h.duration = duration;
		h.rewardRate = str(rate, "rewardRate");
		h.payType = payType;
		h.payAmount = money;
		h.endDate = date().plusDays(duration).format(DATE);
		h.interest = yearShare(money, Double.parseDouble(h.rewardRate), duration);
		m.fcs.add(0, h);
	}

	private Answer fcInvest1(Member m, Map<String, String> q) {
		BigDecimal money = money(q.get("investAmount"));
		if (money == null || money.signum() <= 0) {
			return fail("请输入正确的存入金额");
		}
		int duration;
		try {
			duration = Integer.parseInt(q.get("duration"));
		} catch (RuntimeException e) {
			duration = -1;
		}
		if (fcRate(duration) == null) {
			return fail("不支持该存入期限");
		}
		String payType = q.get("payType");
		if ("2".equals(payType) || "3".equals(payType)) {
			String error = tradePasswordError(m, q.get("tradePassword"));
			if (error != null) {
				return fail(error);
			}
			if ("2".equals(payType)) {
				if (money.compareTo(m.balance) > 0) {
					return fail("账户余额不足");
				}
				fund(m, "fc", "定期存入", money.negate(), orderNo("F"), "余额存入" + duration + "天定期");
			} else {
				if (money.compareTo(m.wallet) > 0) {
					return fail("钱包余额不足");
				}
				m.wallet = m.wallet.subtract(money);
				WalletRec r = new WalletRec();
				r.type = 2;
				r.amount = money;
				r.channel = 3;
				r.time = time(System.currentTimeMillis());
				m.walletRecs.add(0, r);
			}
			fcInto(m, money, duration, Integer.parseInt(payType));
			return ok(null);
		}
		if (!empty(q.get("tradePassword"))) {
			String error = tradePasswordError(m, q.get("tradePassword"));
			if (error != null) {
				return fail(error);
			}
		}
		String error = cardPayError(m, q.get("investAmount"));
		if (error != null) {
			return fail(error);
		}
		Pending pd = pending(m, "fc", money, q);
		pd.cardPart = money;
		return ok(obj("payOrderNo", pd.no));
	}

	private Answer fcRecords(Member m, Map<String, String> q) {
		String type = q.get("recordType");
		List<Object> rows = new ArrayList<Object>();
		for (FcHolding h : m.fcs) {
			if (h.settled && !"2".equals(type)) {
				rows.add(fcRow(h, 2, h.endDate + " 00:00:00"));
			}
			if (empty(type) || "1".equals(type) || "2".equals(type)) {
				rows.add(fcRow(h, 0, h.created));
			}
		}
		return ok(page(rows, q, 15));
	}

	/** businessStatus 0 is the purchase (still held), 2 the settlement at maturity, paid into the balance. */
	private Map<String, Object> fcRow(FcHolding h, int businessStatus, String time) {
		return obj("orderNo", h.orderNo, "gmtCreated", time, "payAmount", fmt(h.payAmount), "duration",
				String.valueOf(h.duration), "rewardRate", h.rewardRate, "endDate", h.endDate, "interest",
				fmt(h.interest), "businessStatus", businessStatus, "payStatus", 2, "payType", h.payType,
				"settlementType", 2);
	}

	// ---------------------------------------------------------------- catalogue: banners, news, config

	private Answer bannerPage(Map<String, String> q, boolean activities) {
		List<Object> rows = new ArrayList<Object>();
		String putaway = time(System.currentTimeMillis() - 7L * 24 * 3600000);
		String end = time(System.currentTimeMillis() + 365L * 24 * 3600000);
		for (JsonElement e : catalogue.getAsJsonArray("banners")) {
			JsonObject b = e.getAsJsonObject();
			boolean match = activities ? (q.get("category") == null || q.get("category").equals(str(b, "category")))
					: same(q.get("deviceType"), b, "deviceType") && same(q.get("businessType"), b, "businessType")
							&& same(q.get("positionType"), b, "positionType");
			if (match) {
				rows.add(obj("id", b.get("id").getAsLong(), "name", str(b, "name"), "img", str(b, "img"), "url",
						str(b, "url"), "ruleType", str(b, "ruleType"), "description", str(b, "description"),
						"putawayDate", putaway, "endDate", end, "status", 0));
			}
		}
		return ok(page(rows, q, 10));
	}

	private static boolean same(String wanted, JsonObject b, String key) {
		return empty(wanted) || !b.has(key) || wanted.equals(b.get(key).getAsString());
	}

	private List<JsonObject> news(String category) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : catalogue.getAsJsonArray("news")) {
			if (category == null || category.equals(str(e.getAsJsonObject(), "category"))) {
				list.add(e.getAsJsonObject());
			}
		}
		return list;
	}

	private Map<String, Object> newsRow(JsonObject n) {
		return obj("id", n.get("id").getAsInt(), "title", str(n, "title"), "category", str(n, "category"),
				"gmtCreated", LocalDate.now(ZONE).minusDays(n.get("daysAgo").getAsInt()).format(DATE) + " 10:00:00");
	}

	private Answer newsPage(Map<String, String> q) {
		String category = q.get("category");
		List<JsonObject> list = news(category);
		if ("ABOUTUS".equals(category)) {
			return ok(obj("data", list.isEmpty() ? null : obj("content", str(list.get(0), "content"), "title",
					str(list.get(0), "title"))));
		}
		List<Object> rows = new ArrayList<Object>();
		for (JsonObject n : list) {
			rows.add(newsRow(n));
		}
		return ok(page(rows, q, 10));
	}

	private Answer newsInfo(Map<String, String> q) {
		for (JsonObject n : news(null)) {
			if (n.get("id").getAsString().equals(q.get("newsId"))) {
				Map<String, Object> d = newsRow(n);
				d.put("content", str(n, "content"));
				return ok(d);
			}
		}
		return fail("该资讯不存在");
	}

	private Answer configure(Map<String, String> q) {
		JsonObject c = config.getAsJsonObject("configure");
		String type = q.get("type");
		return type != null && c.has(type) ? ok(c.get(type).getAsString()) : fail("配置项不存在");
	}

	private Answer version(Map<String, String> q) {
		String latest = str(config, "version");
		String mine = q.get("version");
		if (empty(mine) || compareVersions(mine, latest) >= 0) {
			return fail("当前已是最新版本");
		}
		return ok(obj("version", latest, "versionContent", str(config, "versionContent"), "versionUrl",
				str(config, "versionUrl"), "versionOverride", compareVersions(mine, str(config, "minVersion")) < 0));
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? parseInt(x[i]) : 0, r = i < y.length ? parseInt(y[i]) : 0;
			if (p != r) {
				return p < r ? -1 : 1;
			}
		}
		return 0;
	}

	private BigDecimal investedTotal() {
		BigDecimal sum = money(str(config, "baseInvestAmount"));
		for (Project p : projects) {
			sum = sum.add(new BigDecimal(raised(p)));
		}
		return sum;
	}

	private Answer platformData() {
		BigDecimal income = money(str(config, "baseIncome"));
		for (Member m : members.values()) {
			income = income.add(m.interestReceived).add(m.walletInterest).add(m.fcInterest);
		}
		return ok(obj("totalIncome", fmt(income), "totalInvestAmount", fmt(investedTotal()), "totalRegister",
				String.valueOf(config.get("baseRegister").getAsInt() + members.size())));
	}

	private Answer homePage(Member m) {
		Map<String, String> q = new HashMap<String, String>();
		q.put("deviceType", "1");
		q.put("businessType", "1");
		q.put("positionType", "101");
		@SuppressWarnings("unchecked")
		Map<String, Object> banners = (Map<String, Object>) bannerPage(q, false).data;
		Project pick = null;
		for (Project p : byStatus("PUBLISH")) {
			if (System.currentTimeMillis() >= p.saleTime && (pick == null || pick.newbie && m != null && !isNew(m))) {
				pick = p;
			}
		}
		List<JsonObject> notices = news("PROVISIONAL_NOTICE");
		return ok(obj("bannerList", banners.get("data"), "debtInfo", pick == null ? null : debt(pick, m, false), "news",
				notices.isEmpty() ? null : newsRow(notices.get(0)), "totalRegister",
				String.valueOf(config.get("baseRegister").getAsInt() + members.size()), "totalInvestmentAmount",
				fmt(investedTotal())));
	}

	// ---------------------------------------------------------------- settling what falls due

	private void settle(Member m) {
		String today = today();
		for (Order o : m.orders) {
			if ("ING".equals(o.status) && o.endDate.compareTo(today) <= 0) {
				o.status = "COMPLETED";
				o.repaidDate = today;
				fund(m, "repay", "回款本金", o.amount, o.orderNo, o.title + "到期还本");
				fund(m, "interest", "回款利息", o.interest, o.orderNo, o.title + "到期付息");
				m.interestReceived = m.interestReceived.add(o.interest);
			}
		}
		for (FcHolding h : m.fcs) {
			if (!h.settled && h.endDate.compareTo(today) <= 0) {
				h.settled = true;
				fund(m, "fc", "定期到期", h.payAmount.add(h.interest), h.orderNo, h.duration + "天定期到期本息");
				m.fcInterest = m.fcInterest.add(h.interest);
			}
		}
		for (Fund f : m.funds) {
			if (f.status == 1 && f.time.substring(0, 10).compareTo(today) < 0) {
				f.status = 2;
				m.withdrawFrozen = m.withdrawFrozen.subtract(f.amount.abs()).max(ZERO);
			}
		}
		for (WalletRec r : m.walletRecs) {
			if (r.status == 1 && r.time.substring(0, 10).compareTo(today) < 0) {
				r.status = 2;
				m.walletWithdrawFrozen = m.walletWithdrawFrozen.subtract(r.amount).max(ZERO);
			}
		}
		while (m.walletNext != null && m.walletNext.compareTo(today) < 0) {
			LocalDate d = LocalDate.parse(m.walletNext, DATE);
			BigDecimal interest = yearShare(m.wallet, walletRate(d).doubleValue(), 1);
			if (interest.signum() > 0) {
				m.wallet = m.wallet.add(interest);
				m.walletInterest = m.walletInterest.add(interest);
				WalletRec r = new WalletRec();
				r.type = 3;
				r.amount = interest;
				r.time = m.walletNext + " 23:59:59";
				m.walletRecs.add(0, r);
			}
			m.walletLast = interest;
			m.walletLastDate = m.walletNext;
			m.walletNext = d.plusDays(1).format(DATE);
		}
	}

	// ---------------------------------------------------------------- helpers

	private static Answer ok(Object data) {
		Answer a = new Answer();
		a.data = data;
		return a;
	}

	private static Answer fail(String message) {
		return fail("1", message);
	}

	private static Answer fail(String status, String message) {
		Answer a = new Answer();
		a.status = status;
		a.message = message;
		return a;
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** One page of the rows with the true totals; without pageNumber every row is one page. */
	private static Map<String, Object> page(List<Object> rows, Map<String, String> q, int defaultSize) {
		int number = parseInt(q.get("pageNumber"));
		int size = parseInt(q.get("pageSize"));
		if (size <= 0) {
			size = number > 0 ? defaultSize : Math.max(1, rows.size());
		}
		if (number <= 0) {
			number = 1;
		}
		int from = Math.min(rows.size(), (number - 1) * size);
		int to = Math.min(rows.size(), from + size);
		int pages = (rows.size() + size - 1) / size;
		return obj("data", new ArrayList<Object>(rows.subList(from, to)), "totalCount", rows.size(), "totalPages", pages,
				"pageNumber", number, "pageSize", size);
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static BigDecimal money(String s) {
		if (s == null) {
			return null;
		}
		try {
			return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static BigDecimal yearShare(BigDecimal amount, double rate, int days) {
		return amount.multiply(BigDecimal.valueOf(rate)).multiply(new BigDecimal(days))
				.divide(HUNDRED.multiply(YEAR_DAYS), 2, RoundingMode.DOWN);
	}

	private static String fmt(BigDecimal b) {
		return b == null ? null : b.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static boolean isMobile(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	private static boolean sixDigits(String s) {
		return s != null && s.matches("\\d{6}");
	}

	private static String digits(String s) {
		return s == null ? null : s.replaceAll("\\s", "");
	}

	private static String mask(String phone) {
		return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
	}

	private static String maskName(String name) {
		return name.length() <= 1 ? name : "*" + name.substring(1);
	}

	private static String maskCard(String no) {
		StringBuilder sb = new StringBuilder(no.substring(0, 4));
		for (int i = 4; i < no.length() - 4; i++) {
			sb.append('*');
		}
		return sb.append(no.substring(no.length() - 4)).toString();
	}

	private String orderNo(String prefix) {
		return prefix + LocalDateTime.now(ZONE).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
				+ String.format("%04d", nextId++ % 10000);
	}

	private static LocalDate day(long millis) {
		return Instant.ofEpochMilli(millis).atOffset(ZONE).toLocalDate();
	}

	private static String time(long millis) {
		return Instant.ofEpochMilli(millis).atOffset(ZONE).toLocalDateTime().format(TIME);
	}

	private String today() {
		return date().format(DATE);
	}

	/** The server's date: today's, or as many days later as the test knob says. */
	private LocalDate date() {
		return LocalDate.now(ZONE).plusDays(dayOffset);
	}

	/**
	 * This shift reaches only values taken from date(), such as maturity in settle, coupon expiry,
	 * sign-ins and wallet interest days. Project end dates, session idle time and record
	 * timestamps still follow the real clock.
	 */
	synchronized void setDayOffset(int days) {
		dayOffset = days;
	}
}
