/*
 * Stand-in for the log-management service, which is not part of this project: keeps the logs that
 * LogClient sends in memory and serves them back by id.
 */
package com.obsania.log.management.stub;

import com.obsania.common.models.ApiResponse;
import com.obsania.log.management.dto.CreateLogDto;
import com.obsania.log.management.dto.LogDto;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.beans.BeanUtils;
import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.autoconfigure.http.HttpMessageConvertersAutoConfiguration;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.DispatcherServletAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.ServletWebServerFactoryAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.WebMvcAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@ImportAutoConfiguration({ ServletWebServerFactoryAutoConfiguration.class, DispatcherServletAutoConfiguration.class,
        WebMvcAutoConfiguration.class, HttpMessageConvertersAutoConfiguration.class, JacksonAutoConfiguration.class })
public class LogManagementStub {

    private final Map<Long, LogDto> logs = new ConcurrentHashMap<>();

    private final AtomicLong nextId = new AtomicLong();

    @PostMapping("/log")
    public ApiResponse<LogDto> saveLog(@RequestBody CreateLogDto createLogDto) {
        LogDto log = new LogDto();
        BeanUtils.copyProperties(createLogDto, log);
        log.setId(nextId.incrementAndGet());
        logs.put(log.getId(), log);
        return new ApiResponse<>(log, HttpStatus.OK);
    }

    @GetMapping("/log/{id}")
    public ApiResponse<LogDto> getLogById(@PathVariable Long id) {
        LogDto log = logs.get(id);
        return log == null ? new ApiResponse<>(HttpStatus.NOT_FOUND) : new ApiResponse<>(log, HttpStatus.OK);
    }

    public static void main(String[] args) {
        new SpringApplicationBuilder(LogManagementStub.class).properties("server.port=8081").run(args);
    }
}
