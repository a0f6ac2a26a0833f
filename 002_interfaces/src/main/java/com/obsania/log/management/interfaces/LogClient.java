/*
 * Declarative HTTP client for the log-management service: reads one log by id or creates one, with
 * each reply wrapped in ApiResponse.
 */
package com.obsania.log.management.interfaces;

import com.obsania.common.models.ApiResponse;
import com.obsania.log.management.config.LogFeignConfiguration;
import com.obsania.log.management.dto.CreateLogDto;
import com.obsania.log.management.dto.LogDto;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * OpenFeign generates the implementation, resolves the host by service name and applies
 * LogFeignConfiguration.
 */
@FeignClient(serviceId = "log-management", name = "log-management", configuration = LogFeignConfiguration.class)
public interface LogClient {

    /**
     * Id 42 requests /log/42.
     */
    @GetMapping(value = "/log/{id}", consumes = "application/json")
    ApiResponse<LogDto> getLogById(@PathVariable(name = "id") Long id);

    /**
     * The DTO is sent as the request body.
     */
    @PostMapping(value = "/log", produces = "application/json")
    ApiResponse<LogDto> saveLog(@RequestBody CreateLogDto createLogDto);
}
