/*
 * Starts the authentication service as a Spring Boot application with scheduling, JPA auditing and
 * JPA repositories turned on. Components, entities and repositories are scanned in both this
 * service's package tree and the shared common tree, and Feign clients come from the log
 * management interfaces package. It also registers the token service that the security
 * configuration injects.
 */
package com.obsania.authentication.management;

import com.obsania.common.service.TokenAuthenticationService;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.data.jpa.repository.config.EnableJpaAuditing;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
@EnableJpaAuditing
@EnableFeignClients(basePackages= {"com.obsania.log.management.interfaces"})
@ComponentScan(basePackages = { "com.obsania.authentication.management", "com.obsania.common" })
@EntityScan(basePackages = { "com.obsania.authentication.management", "com.obsania.common" })
@EnableJpaRepositories(basePackages = { "com.obsania.authentication.management", "com.obsania.common" })
public class AuthenticationManagementApplication {

    // Registered here so the security configuration can inject it and pass the same service
    // instance to both JWT filters.
    @Bean
    public TokenAuthenticationService tokenAuthService() {
        return new TokenAuthenticationService();
    }

    public static void main(String[] args) {
        SpringApplication.run(AuthenticationManagementApplication.class, args);
    }
}
