/*
 * Handles password changes, JWT refresh and logout logging, backed by a Users table, a Redis
 * session store and a remote log client. Password changes run in two steps: validateChangePwd
 * returns error codes, and changePwd writes a bcrypt hash. changePwd logs the event through
 * LogService only when exactly one row changed. Redis session keys have the form
 * user:Authorization-header, so removeToken and refreshToken derive the same key and refreshToken
 * stores its replacement in that form. Logout logging reads the user from the token and swallows
 * any failure.
 */
package com.obsania.authentication.management.service.impl;

import com.obsania.authentication.management.mapper.AccountRowMapper;
import com.obsania.authentication.management.model.AccountCredentials;
import com.obsania.authentication.management.model.ChangePwd;
import com.obsania.authentication.management.service.AuthenticationService;
import com.obsania.authentication.management.service.LogService;
import com.obsania.common.enums.AuthenticationEnum;
import com.obsania.common.enums.LogEnum;
import com.obsania.common.enums.UserEnum;
import com.obsania.common.service.RedisService;
import com.obsania.common.service.TokenAuthenticationService;
import com.obsania.common.utils.Utils;
import com.obsania.log.management.dto.CreateLogDto;
import com.obsania.log.management.interfaces.LogClient;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.crypto.bcrypt.BCrypt;
import org.springframework.stereotype.Service;

@Service
public class AuthenticationServiceImpl implements AuthenticationService {

    private static final Logger log = LoggerFactory.getLogger(AuthenticationServiceImpl.class);

    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private LogService logService;
    @Autowired
    private RedisService redisService;

    @Autowired
    private LogClient logClient;
    @Autowired
    private TokenAuthenticationService tokenService;

    /**
     * 4 * 3600 * 1000 = 14,400,000 ms, which fits in int arithmetic before it is widened to long.
     */
    final long EXPIRATIONTIME = 4 * 3600 * 1000; // 4 hours

    /**
     * One shared key serves refreshToken for both checking the incoming token and signing the new
     * one with HS512.
     */
    @Value("${jwt.secret}")
    String SECRET;

    final String TOKEN_PREFIX = "Bearer";

    @Override
    public int changePwd(ChangePwd request, HttpServletRequest servletRequest) {
        // bcrypt with cost factor 12 (2^12 rounds) and a fresh salt on every call.
        int row = jdbcTemplate.update("update Users set force_change_pw = 0, password = ? where user_login = ?",
                BCrypt.hashpw(request.getNewPwd(), BCrypt.gensalt(12)), request.getUserName());
        // Only an exact single-row update is logged, so an unknown user name produces no audit
        // entry.
        if (row == 1){
            logService.createLog(request.getUserName(), LogEnum.CHANGE_PASSWORD.getCode(), Utils.getClientIp(servletRequest));
        }
        return row;
    }

    @Override
    public List<String> validateChangePwd(ChangePwd request) {
        List<String> msg = new ArrayList<>();
        if (request.getOldPwd().equals(request.getNewPwd())) {
            msg.add(AuthenticationEnum.EXIST_PWD.getCode());
        }
        AccountCredentials account;
        // queryForObject throws EmptyResultDataAccessException when no row matches, and that case
        // becomes null here.
        try {
            account = jdbcTemplate.queryForObject("select user_login, password from Users where user_login = ?", new Object[]{request.getUserName()}, new AccountRowMapper());
        } catch (EmptyResultDataAccessException e) {
            account = null;
        }
        if (Objects.isNull(account)) {
            msg.add(UserEnum.USER_NOT_EXIST.getCode());
        } else {
            // The stored bcrypt hash carries its own salt and cost, so checkpw needs only the
            // plain old password and the hash.
            if (!BCrypt.checkpw(request.getOldPwd(), account.getPassword())) {
                msg.add(AuthenticationEnum.INCORRECT_PWD.getCode());
                System.out.println("Incorrect password ");
            }
        }
        // Moves the missing-user code to the front. For example, [EXIST_PWD, USER_NOT_EXIST]
        // becomes [USER_NOT_EXIST, EXIST_PWD].
        if (msg.contains(UserEnum.USER_NOT_EXIST.getCode())) {
            msg.remove(UserEnum.USER_NOT_EXIST.getCode());
            msg.add(0, UserEnum.USER_NOT_EXIST.getCode());
        }
        return msg;
    }

    @Override
    public void removeToken(HttpServletRequest request, String username) {
        // The raw header, prefix included, forms the key. This matches the user:Bearer token keys
        // that refreshToken writes.
        String token = request.getHeader("Authorization");
        String key = String.format("%s:%s", username, token);
        redisService.deleteKey(key);
    }

    @Override
    public String refreshToken(HttpServletRequest request) {
        String token = request.getHeader("Authorization");
        // Takes the subject of the verified incoming token; parsing throws if the signature or
        // expiry check fails.
        String username = Jwts.parser().setSigningKey(SECRET).parseClaimsJws(token.replace(TOKEN_PREFIX, ""))
                .getBody().getSubject();
        String newToken = Jwts.builder().setSubject(username)
                .setExpiration(new Date(System.currentTimeMillis() + EXPIRATIONTIME))
                .signWith(SignatureAlgorithm.HS512, SECRET).compact();
        // The key keeps the Bearer prefix and a space, so it equals user:header once the client
        // sends back the returned value.
        String key = String.format("%s:%s %s", username, TOKEN_PREFIX, newToken);
        // The old session key is deleted before counting. It therefore never counts toward the
        // limit, and it stays deleted even when null is returned.
        removeToken(request, username);
        List<String> sessionKeys = redisService.getKeys(username+ ":*");
        // Counts the user's remaining sessions. With 5 keys the new one is stored as the sixth;
        // with 6, nothing is stored and null is returned.
        if(sessionKeys.size()<6){
            redisService.setValueToken(key, newToken);
            return TOKEN_PREFIX +" "+ newToken;
        }
        return null;
    }

    @Override
    public void createLogoutLog(HttpServletRequest request) {
        CreateLogDto createLogDto = new CreateLogDto();
        try {
            // The user name comes from the token through the token service. The IP comes from an
            // ip header, not from Utils.getClientIp.
            String username = tokenService.parseToken(request);
            createLogDto.setAccountId(username);
            createLogDto.setAction(LogEnum.LOGOUT.getAction());
            createLogDto.setScreen(LogEnum.LOGOUT.getScreen());
            createLogDto.setInformation(LogEnum.LOGOUT.getText());
            createLogDto.setIp(request.getHeader("ip"));
            logClient.saveLog(createLogDto);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
