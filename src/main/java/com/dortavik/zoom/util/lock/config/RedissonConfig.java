package com.dortavik.zoom.util.lock.config;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RedissonConfig {

  @Value("${redis.node.address}")
  private String redisNodeAddress;

  @Value("${redis.sentinel.enabled}")
  private Boolean redisSentinelEnabled;

  @Value("${redis.sentinel.master.name}")
  private String redisSentinelMasterName;

  @Value("${redis.database}")
  private Integer redisDatabase;

  @Value("${redis.minpoolsize}")
  private Integer redisMinPoolSize;

  @Value("${redis.maxpoolsize}")
  private Integer redisMaxPoolSize;

  @Bean(name = "zoomUtilsRedissonClient")
  public RedissonClient getRedissonClient() {

    Config config = new Config();

    if (redisSentinelEnabled) {
      config
          .useSentinelServers()
          .addSentinelAddress(
              Arrays.stream(redisNodeAddress.split(","))
                  .map(this::prependProtocolToAddress)
                  .collect(Collectors.joining(","))
                  .split(","))
          .setMasterName(redisSentinelMasterName)
          .setDatabase(redisDatabase)
          .setMasterConnectionMinimumIdleSize(redisMinPoolSize)
          .setSlaveConnectionMinimumIdleSize(redisMinPoolSize)
          .setMasterConnectionPoolSize(redisMaxPoolSize)
          .setSlaveConnectionPoolSize(redisMaxPoolSize);
    } else {
      config
          .useSingleServer()
          .setAddress(prependProtocolToAddress(redisNodeAddress))
          .setDatabase(redisDatabase)
          .setConnectionMinimumIdleSize(redisMinPoolSize)
          .setConnectionPoolSize(redisMaxPoolSize);
    }

    return Redisson.create(config);
  }

  /**
   * The scheme is added without checking for an existing one, so addresses must be configured
   * bare, as host:port, and any spaces around commas are kept.
   */
  private String prependProtocolToAddress(String address) {
    return "redis://".concat(address);
  }
}
