package com.obsania.authentication.management;

import static org.assertj.core.api.Assertions.assertThat;

import com.obsania.log.management.dto.CreateLogDto;
import com.obsania.log.management.dto.LogDto;
import com.obsania.log.management.interfaces.LogClient;
import com.obsania.log.management.stub.LogManagementStub;

import io.jsonwebtoken.Jwts;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.crypto.bcrypt.BCrypt;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The jobs over HTTP against the service, with MariaDB and Redis as .ci/run starts them and the
 * log-management stand-in started here.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "jwt.secret=t_secret")
class AuthenticationJobsTest {

	static ConfigurableApplicationContext logManagement;

	@DynamicPropertySource
	static void logManagement(DynamicPropertyRegistry registry) {
		// Runs before the tested context starts. server.port=0 lets the system choose a free port,
		// and local.server.port reads it back when the lambda is evaluated.
		logManagement = new SpringApplicationBuilder(LogManagementStub.class).run("--server.port=0");
		registry.add("spring.cloud.discovery.client.simple.instances.log-management[0].uri",
				() -> "http://localhost:" + logManagement.getEnvironment().getProperty("local.server.port"));
	}

	@Autowired
	TestRestTemplate rest;

	@Autowired
	JdbcTemplate jdbc;

	@Autowired
	StringRedisTemplate redis;

	@Autowired
	LogClient logClient;

	@BeforeEach
	void users() {
		// The backslash escapes the underscore, which LIKE otherwise treats as any single
		// character, so only logins beginning with "t_" are removed.
		jdbc.update("delete from Users where user_login like 't\\_%'");
		jdbc.update("delete from User_Role where user_login like 't\\_%'");
		// One bcrypt hash of "secret" serves every user, so the login helpers can always send that
		// password.
		String hash = BCrypt.hashpw("secret", BCrypt.gensalt(12));
		// Each row is login, status and role: t_report is active with role 5, t_plain is active
		// with role 1, and t_off is inactive (status 0) with role 5.
		for (Object[] user : new Object[][] { { "t_report", 1, 5 }, { "t_plain", 1, 1 }, { "t_off", 0, 5 } }) {
			jdbc.update("insert into Users (user_login, password, status, force_change_pw) values (?, ?, ?, 1)",
					user[0], hash, user[1]);
			jdbc.update("insert into User_Role (user_login, role_id) values (?, ?)", user[0], user[2]);
		}
		// Drops sessions left by earlier tests so that each test's session count starts at zero.
		redis.delete(redis.keys("t_*"));
	}

	ResponseEntity<String> login(String username, String password) {
		return rest.postForEntity("/login", "{\"username\":\"" + username + "\",\"password\":\"" + password + "\"}",
				String.class);
	}

	String token(String username) {
		// When a login is refused the header is absent and getFirst gives null.
		return login(username, "secret").getHeaders().getFirst("Authorization");
	}

	ResponseEntity<String> get(String path, String authorization) {
		HttpHeaders headers = new HttpHeaders();
		headers.set("Authorization", authorization);
		headers.set("ip", "10.0.0.9");
		return rest.exchange(path, HttpMethod.GET, new HttpEntity<>(headers), String.class);
	}

	String changePassword(String username, String oldPwd, String newPwd, String authorization) {
		return rest.postForObject("/authentication/change-password", new HttpEntity<>("{\"userName\":\"" + username
				+ "\",\"oldPwd\":\"" + oldPwd + "\",\"newPwd\":\"" + newPwd + "\"}", jsonHeaders(authorization)),
				String.class);
	}

	HttpHeaders jsonHeaders(String authorization) {
		HttpHeaders headers = new HttpHeaders();
		headers.set("Authorization", authorization);
		headers.set("Content-Type", "application/json");
		headers.set("X-Forwarded-For", "10.0.0.7");
		return headers;
	}

	/** The newest log the stand-in holds, read back through LogClient. */
	LogDto lastLog() {
		return logClient.getLogById(logClient.saveLog(new CreateLogDto()).getData().getId() - 1).getData();
	}

	@Test
	void loginGivesTokenAndRefusesWrongPasswordInactiveAccountAndSeventhSession() {
		String token = token("t_report");
		// Stripping "Bearer " and verifying with the test secret shows that the JWT's subject is
		// the username.
		assertThat(Jwts.parser().setSigningKey("t_secret").parseClaimsJws(token.replace("Bearer ", ""))
				.getBody().getSubject()).isEqualTo("t_report");
		assertThat(login("t_report", "wrong").getStatusCodeValue()).isEqualTo(401);
		ResponseEntity<String> inactive = login("t_off", "secret");
		assertThat(inactive.getStatusCodeValue()).isEqualTo(403);
		assertThat(inactive.getBody()).contains("AUTH_004");
		// Together with the session opened by token(), these five make six live sessions, so the
		// next login is the seventh and must fail with AUTH_002.
		for (int i = 0; i < 5; i++) {
			redis.opsForValue().set("t_report:Bearer old" + i, "old");
		}
		ResponseEntity<String> seventh = login("t_report", "secret");
		assertThat(seventh.getStatusCodeValue()).isEqualTo(401);
		assertThat(seventh.getBody()).contains("AUTH_002");
	}

	@Test
	void protectedPathNeedsTokenWithLiveSession() {
		String token = token("t_report");
		assertThat(get("/authentication/report-permission", token).getStatusCodeValue()).isEqualTo(200);
		assertThat(get("/authentication/report-permission", null).getStatusCodeValue()).isEqualTo(403);
		// After this only the Redis key is gone; the JWT itself would still verify, yet the
		// request is refused.
		redis.delete("t_report:" + token);
		assertThat(get("/authentication/report-permission", token).getStatusCodeValue()).isEqualTo(403);
	}

	@Test
	void reportPermissionOnlyForRoles5And6() {
		// Role 5 passes and role 1 gets FORBIDDEN with AUTH_003.
		assertThat(get("/authentication/report-permission", token("t_report")).getBody()).contains("\"OK\"");
		assertThat(get("/authentication/report-permission", token("t_plain")).getBody())
				.contains("FORBIDDEN", "AUTH_003");
	}

	@Test
	void logClientSavesAndReadsLogs() {
		CreateLogDto dto = new CreateLogDto();
		dto.setAccountId("t_report");
		dto.setIp("10.0.0.1");
		LogDto saved = logClient.saveLog(dto).getData();
		LogDto read = logClient.getLogById(saved.getId()).getData();
		assertThat(read.getAccountId()).isEqualTo("t_report");
		assertThat(read.getIp()).isEqualTo("10.0.0.1");
		assertThat(logClient.getLogById(saved.getId() + 100).getStatus().value()).isEqualTo(404);
	}

	@Test
	void changePasswordNeedsSessionAndListsErrorsOrStoresNewPasswordAndLogs() {
		// Without a token the request is refused before any check on the body, and the reply
		// contains "Forbidden".
		assertThat(changePassword("t_plain", "secret", "new", null)).contains("Forbidden");
		String token = token("t_plain");
		// Both problems are reported together and in this order: the unknown user gives USER_001,
		// and the equal old and new passwords give AUTH_005.
		assertThat(changePassword("t_nobody", "same", "same", token)).contains("[\"USER_001\",\"AUTH_005\"]");
		assertThat(changePassword("t_plain", "wrong", "new", token)).contains("[\"AUTH_006\"]");
		// After a successful change, only the new password logs in and force_change_pw is reset to
		// 0.
		assertThat(changePassword("t_plain", "secret", "new", token)).contains("\"OK\"");
		assertThat(login("t_plain", "new").getStatusCodeValue()).isEqualTo(200);
		assertThat(login("t_plain", "secret").getStatusCodeValue()).isEqualTo(401);
		assertThat(jdbc.queryForObject("select force_change_pw from Users where user_login = ?", Integer.class,
				"t_plain")).isZero();
		LogDto log = lastLog();
		assertThat(log.getAccountId()).isEqualTo("t_plain");
		assertThat(log.getScreen()).isEqualTo("CHANGE_PASSWORD");
		assertThat(log.getIp()).isEqualTo("10.0.0.7");
	}

	@Test
	void logoutEndsSessionAndLogs() {
		String token = token("t_report");
		assertThat(get("/authentication/logout/t_report", token).getBody()).contains("\"OK\"");
		// Logout deletes the exact key "username:header" that the filter checks.
		assertThat(redis.hasKey("t_report:" + token)).isFalse();
		assertThat(get("/authentication/report-permission", token).getStatusCodeValue()).isEqualTo(403);
		LogDto log = lastLog();
		assertThat(log.getAccountId()).isEqualTo("t_report");
		assertThat(log.getAction()).isEqualTo("LOGOUT");
		assertThat(log.getIp()).isEqualTo("10.0.0.9");
	}

	@Test
	void refreshedTokenReplacesItsSessionLikeLogin() throws InterruptedException {
		String token = token("t_report");
		// An extra session for the same user. At the end exactly two keys remain, this one and the
		// newest token's, showing that each refresh replaced its own key instead of adding one.
		redis.opsForValue().set("t_report:Bearer other", "other");
		String refreshed = token;
		for (int i = 0; i < 2; i++) {
			// JWT expiry has one-second precision, so a token made within the same second could
			// equal the old one.
			Thread.sleep(1100); // a token of another second
			String old = refreshed;
			// Pulls the last quoted "Bearer ..." value out of the body; if there is none, the body
			// comes back unchanged and the startsWith check fails.
			refreshed = get("/authentication/refresh-token", old).getBody().replaceAll(".*\"(Bearer [^\"]+)\".*", "$1");
			assertThat(refreshed).startsWith("Bearer ").isNotEqualTo(old);
			// The old token's session has been removed by the refresh.
			assertThat(get("/authentication/report-permission", old).getStatusCodeValue()).isEqualTo(403);
		}
		assertThat(redis.keys("t_report:*")).hasSize(2);
		assertThat(get("/authentication/report-permission", refreshed).getStatusCodeValue()).isEqualTo(200);
		get("/authentication/logout/t_report", refreshed);
		assertThat(get("/authentication/report-permission", refreshed).getStatusCodeValue()).isEqualTo(403);
	}
}
