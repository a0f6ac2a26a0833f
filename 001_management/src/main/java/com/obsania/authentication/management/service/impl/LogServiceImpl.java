/*
 * Builds a log record from an event code and sends it to the remote log client. Only the
 * change-password and login codes fill in account, action, screen and text, with the user name
 * appended to the text. Any other code sends a record that holds just the IP and the fallback
 * account.
 */
package com.obsania.authentication.management.service.impl;

import com.obsania.authentication.management.service.LogService;
import com.obsania.common.enums.LogEnum;
import com.obsania.common.enums.UserEnum;
import com.obsania.log.management.dto.CreateLogDto;
import com.obsania.log.management.interfaces.LogClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LogServiceImpl implements LogService {

	private static final Logger log = LoggerFactory.getLogger(LogServiceImpl.class);

	@Autowired
	private LogClient logClient;

	@Override
	public void createLog(String username, String code, String clientIp) {
		CreateLogDto createLogDto = new CreateLogDto();
		createLogDto.setIp(clientIp);
		if (LogEnum.CHANGE_PASSWORD.getCode().equals(code)){
			createLogDto.setAccountId(username);
			createLogDto.setAction(LogEnum.CHANGE_PASSWORD.getAction());
			createLogDto.setScreen(LogEnum.CHANGE_PASSWORD.getScreen());
			createLogDto.setInformation(LogEnum.CHANGE_PASSWORD.getText() + username);
		} else if (LogEnum.LOGIN.getCode().equals(code)) {
			createLogDto.setAccountId(username);
			createLogDto.setAction(LogEnum.LOGIN.getAction());
			createLogDto.setScreen(LogEnum.LOGIN.getScreen());
			createLogDto.setInformation(LogEnum.LOGIN.getText() + username);
		}
		// A null or empty account becomes the UNKNOWN text. This covers unrecognised codes, and
		// also an empty user name given with a known code.
		if (createLogDto.getAccountId() == null || createLogDto.getAccountId().isEmpty()){
			createLogDto.setAccountId(UserEnum.UNKNOWN.getText());
		}
		logClient.saveLog(createLogDto);
	}
}
